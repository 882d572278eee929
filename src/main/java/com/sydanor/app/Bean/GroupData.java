/*
 * Holds one group's details plus its device list. Every scalar field is filled through a setter.
 * Only the model icon and the group name can be read back through getters. The device list is a
 * public field of nested GroupMpass entries, one per device.
 */
package com.sydanor.app.Bean;

import java.util.List;

/**
 * 群组详情（GroupDetailsActivity 解析服务器返回的数据）
 */
public class GroupData {
    /**
     * The group id, network, both URL fields, room id and room name are write-only here: each has
     * a setter but no getter.
     */
    private String device_group_id;
    private String network;
    private String device_model_icon;
    private String device_group_name;
    /**
     * mpaas_url and mpass_url are two separate fields; each setter writes only its own field, and
     * neither is copied into the other.
     */
    private String mpaas_url;
    private String mpass_url;
    private String room_id;
    private String room_name;
    /**
     * Public and without an accessor; it stays null until something assigns it, so readers must
     * check for null before iterating.
     */
    public List<GroupMpass> list;

    /**
     * The no-argument constructor leaves every field null, so an instance can be created empty and
     * then filled by the setters.
     */
    public GroupData() {
    }

    public void setDevice_group_id(String device_group_id) {
        this.device_group_id = device_group_id;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getDevice_model_icon() {
        return device_model_icon;
    }

    public void setDevice_model_icon(String device_model_icon) {
        this.device_model_icon = device_model_icon;
    }

    public String getDevice_group_name() {
        return device_group_name;
    }

    public void setDevice_group_name(String device_group_name) {
        this.device_group_name = device_group_name;
    }

    public void setMpaas_url(String mpaas_url) {
        this.mpaas_url = mpaas_url;
    }

    public void setMpass_url(String mpass_url) {
        this.mpass_url = mpass_url;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    /**
     * 群组里的一个设备（"list" 数组的一项）
     */
    public static class GroupMpass {
        /**
         * Port, online flag and update time are kept as strings exactly as given; nothing here
         * converts or validates them.
         */
        private String device_id;
        private String device_key;
        private String device_name;
        private String ip;
        private String is_online;
        private String is_online_update_time;
        private String port;

        /**
         * Also leaves every field null; all of them are then set one by one through the setters.
         */
        public GroupMpass() {
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public void setDevice_key(String device_key) {
            this.device_key = device_key;
        }

        public void setDevice_name(String device_name) {
            this.device_name = device_name;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setIs_online(String is_online) {
            this.is_online = is_online;
        }

        public void setIs_online_update_time(String is_online_update_time) {
            this.is_online_update_time = is_online_update_time;
        }

        public void setPort(String port) {
            this.port = port;
        }
    }
}
