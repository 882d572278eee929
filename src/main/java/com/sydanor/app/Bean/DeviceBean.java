/*
 * Holds one device's identity, naming, network and catalogue details, filled by whichever of four
 * constructors matches the data the caller has. The three-argument and full constructors derive
 * the control and product flags from fixed positions of the device ID, so they need an ID of at
 * least eight characters. The nine-argument constructor takes the flags, host IP, MAC, signal
 * strength and versions as given. The private extended fields (model, room, online state, address,
 * data point ids, type) are set only by the full constructor or by setters and start as empty
 * strings, except dpid, which starts null.
 */
package com.sydanor.app.Bean;

import java.util.List;

/**
 * 设备信息数据类
 */
public class DeviceBean implements Cloneable {

    /**
     * Every constructor sets this; the three-argument and full ones then take substrings of it, so
     * there it must be non-null and at least eight characters long.
     */
    public String mDeviceId = null;        //设备ID
    /**
     * From the three-argument or full constructor this is characters 2 and 3 of the ID, e.g.
     * "0A12345678" gives "12"; from the nine-argument one it is the value passed; from the
     * one-argument one it stays null.
     */
    public String mControlFlag;                                //设备版本标示
    /**
     * Characters 4 to 7 of the ID under the same constructors, e.g. "0A12345678" gives "3456".
     */
    public String mProductFlag;                                //设备版本标示
    public String mDeviceName = "";                                //设备名字
    /**
     * Set only by the three-argument and full constructors; empty otherwise.
     */
    public String mDeviceKey = "";
    private String device_model = "";
    private String device_model_name = "";
    private String device_name_en = "";
    private String mpass_url = "";
    private String device_model_icon = "";
    private String device_protocol = "";
    private String room_id = "";
    private String room_name = "";
    private String is_online = "";
    private String is_online_update_time = "";
    /**
     * Separate from mHostIp: setIp and the full constructor write only this field, and the
     * nine-argument constructor writes only mHostIp.
     */
    private String ip = "";
    private String  port = "";
    /**
     * No default, so it is null unless the full constructor or setDpid supplies a list; the
     * reference is stored as given, so later changes to the caller's list show here.
     */
    private List<Integer> dpid;
    private String device_type = "";
    private String device_type_name = "";
    private String device_type_name_en = "";


    public String mHostIp = null;                                //设备IP
    public String mDeviceMac;                                //设备Mac
    /**
     * Stays 0 unless the nine-argument constructor supplies a signal strength.
     */
    public int mRssi = 0;
    public String mSoftVer;                                        //设备软版本
    public String mHardVer;                                        //设备硬版本


    /**
     * Sets only the ID; flags, host IP, MAC and versions stay null and the remaining strings keep
     * their defaults.
     */
    public DeviceBean(String deviceId) {
        mDeviceId = deviceId;
    }

    /**
     * The name comes before the ID here. The flags are taken as given, not cut from the ID, so any
     * ID length works; mDeviceKey and the extended fields keep their defaults.
     */
    public DeviceBean(String deviceName, String deviceId, String hostIP, String productFlag, String controlFlag, String deviceMac, int signalStrength, String softVer, String hardVer) {
        this.mDeviceId = deviceId;
        this.mDeviceName = deviceName;
        this.mDeviceMac = deviceMac;
        this.mHostIp = hostIP;
        this.mRssi = signalStrength;
        this.mSoftVer = softVer;
        this.mHardVer = hardVer;
        this.mProductFlag = productFlag;
        this.mControlFlag = controlFlag;
    }

    /**
     * A null ID throws NullPointerException and one shorter than eight characters throws
     * StringIndexOutOfBoundsException before the name or key is stored.
     */
    public DeviceBean(String deviceId, String name, String key) {
        this.mDeviceId = deviceId;
        this.mControlFlag = mDeviceId.substring(2, 4);
        this.mProductFlag = mDeviceId.substring(4, 8);
        this.mDeviceName = name;
        this.mDeviceKey = key;
    }

    /**
     * Same flag derivation and eight-character rule as the three-argument constructor, then stores
     * every extended value as given; host IP, MAC, signal strength and versions are not set.
     */
    public DeviceBean(String deviceId, String deviceName, String deviceKey,
                      String device_model,
                      String device_model_name,
                      String device_name_en,
                      String mpass_url,
                      String device_model_icon,
                      String device_protocol,
                      String room_id,
                      String room_name,
                      String is_online,
                      String is_online_update_time,
                      String ip,
                      String port,
                      List<Integer> dpid,
                      String device_type,
                      String device_type_name,
                      String device_type_name_en) {
        this.mDeviceId = deviceId;
        this.mControlFlag = mDeviceId.substring(2, 4);
        this.mProductFlag = mDeviceId.substring(4, 8);
        this.mDeviceName = deviceName;
        this.mDeviceKey = deviceKey;
        this.device_model = device_model;
        this.device_model_name = device_model_name;
        this.device_name_en = device_name_en;
        this.mpass_url = mpass_url;
        this.device_model_icon = device_model_icon;
        this.device_protocol = device_protocol;
        this.room_id = room_id;
        this.room_name = room_name;
        this.is_online = is_online;
        this.is_online_update_time = is_online_update_time;
        this.ip = ip;
        this.port = port;
        this.dpid = dpid;
        this.device_type = device_type;
        this.device_type_name = device_type_name;
        this.device_type_name_en = device_type_name_en;

    }

    /**
     * Prints only the extended fields; the ID, name, key, flags and other m-prefixed fields are
     * left out, and dpid appears in quotes as its List text or as null.
     */
    @Override
    public String toString() {
        return "DeviceBean{" +
                "device_model='" + device_model + '\'' +
                ", device_model_name='" + device_model_name + '\'' +
                ", device_name_en='" + device_name_en + '\'' +
                ", mpass_url='" + mpass_url + '\'' +
                ", device_model_icon='" + device_model_icon + '\'' +
                ", device_protocol='" + device_protocol + '\'' +
                ", room_id='" + room_id + '\'' +
                ", room_name='" + room_name + '\'' +
                ", is_online='" + is_online + '\'' +
                ", is_online_update_time='" + is_online_update_time + '\'' +
                ", ip='" + ip + '\'' +
                ", port='" + port + '\'' +
                ", dpid='" + dpid + '\'' +
                ", device_type='" + device_type + '\'' +
                ", device_type_name='" + device_type_name + '\'' +
                ", device_type_name_en='" + device_type_name_en + '\'' +
                '}';
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getDevice_model_name() {
        return device_model_name;
    }

    public void setDevice_model_name(String device_model_name) {
        this.device_model_name = device_model_name;
    }

    public String getDevice_name_en() {
        return device_name_en;
    }

    public void setDevice_name_en(String device_name_en) {
        this.device_name_en = device_name_en;
    }

    public String getMpass_url() {
        return mpass_url;
    }

    public void setMpass_url(String mpass_url) {
        this.mpass_url = mpass_url;
    }

    public String getDevice_model_icon() {
        return device_model_icon;
    }

    public void setDevice_model_icon(String device_model_icon) {
        this.device_model_icon = device_model_icon;
    }

    public String getDevice_protocol() {
        return device_protocol;
    }

    public void setDevice_protocol(String device_protocol) {
        this.device_protocol = device_protocol;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getIs_online() {
        return is_online;
    }

    public void setIs_online(String is_online) {
        this.is_online = is_online;
    }

    public String getIs_online_update_time() {
        return is_online_update_time;
    }

    public void setIs_online_update_time(String is_online_update_time) {
        this.is_online_update_time = is_online_update_time;
    }


    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public List<Integer> getDpid() {
        return dpid;
    }

    public void setDpid(List<Integer> dpid) {
        this.dpid = dpid;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getDevice_type_name() {
        return device_type_name;
    }

    public void setDevice_type_name(String device_type_name) {
        this.device_type_name = device_type_name;
    }

    public String getDevice_type_name_en() {
        return device_type_name_en;
    }

    public void setDevice_type_name_en(String device_type_name_en) {
        this.device_type_name_en = device_type_name_en;
    }
}
