/*
 * Describes one device type and its models as plain data: a type code, a name with _zh, _en and
 * _es variants, an icon and a list of DeviceModel entries. Each DeviceModel adds its own code,
 * localized names, firmware version and download URL, a show flag, data point ids, network,
 * product id, protocol, firmware chip, icon and a list of Mpass entries. Each Mpass holds
 * localized names, a URL and an icon. Nothing here parses, validates or defaults anything: every
 * field is public, also reachable through a plain getter and setter, and stays null until set.
 */
package com.sydanor.app.Bean;

import java.util.List;

public class RemoveDevice {

    /**
     * Type-level code; the models under it carry their own device_model_code.
     */
    public String device_type_code;
    /**
     * Unsuffixed name stored beside the _zh, _en and _es variants; nothing here chooses among
     * them.
     */
    public String device_type_name;
    public String device_type_name_zh;
    public String device_type_name_en;
    public String device_type_name_es;
    /**
     * Icon at type level; DeviceModel and Mpass each carry a separate icon field.
     */
    public String icon;
    /**
     * Null until set; setDevice_model stores the given list reference, not a copy.
     */
    public List<DeviceModel> device_model;

    public String getDevice_type_code() {
        return device_type_code;
    }

    public void setDevice_type_code(String device_type_code) {
        this.device_type_code = device_type_code;
    }

    public String getDevice_type_name() {
        return device_type_name;
    }

    public void setDevice_type_name(String device_type_name) {
        this.device_type_name = device_type_name;
    }

    public String getDevice_type_name_zh() {
        return device_type_name_zh;
    }

    public void setDevice_type_name_zh(String device_type_name_zh) {
        this.device_type_name_zh = device_type_name_zh;
    }

    public String getDevice_type_name_en() {
        return device_type_name_en;
    }

    public void setDevice_type_name_en(String device_type_name_en) {
        this.device_type_name_en = device_type_name_en;
    }

    public String getDevice_type_name_es() {
        return device_type_name_es;
    }

    public void setDevice_type_name_es(String device_type_name_es) {
        this.device_type_name_es = device_type_name_es;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<DeviceModel> getDevice_model() {
        return device_model;
    }

    public void setDevice_model(List<DeviceModel> device_model) {
        this.device_model = device_model;
    }

    /**
     * Static nested class, so instances need no enclosing RemoveDevice and can be built on their
     * own.
     */
    public static class DeviceModel {

        public String device_model_code;
        public String device_model_name;
        public String device_model_name_zh;
        public String device_model_name_en;
        public String device_model_name_es;
        /**
         * version and download_url are plain strings; no comparison or URL handling happens here.
         */
        public String version;
        public String download_url;
        /**
         * Held as a String rather than a boolean; no value is checked here.
         */
        public String is_show;
        /**
         * Data point ids as strings, whereas DeviceBean keeps its dpid as List<Integer>, so moving
         * ids between the two needs a conversion.
         */
        public List<String> dpid;
        /**
         * Null until set; setMpass stores the list reference as given.
         */
        public List<Mpass> mpass;
        /**
         * network is stored with a separate network_name; nothing here keeps the two consistent.
         */
        public String network;
        public String network_name;
        /**
         * Product id per model, kept as a string with no format check.
         */
        public String device_product_id;
        /**
         * Per-model protocol string; DeviceBean has its own device_protocol field that nothing
         * here links to this one.
         */
        public String device_protocol;
        public String firmware_chip;
        public String icon;




        public String getDevice_product_id() {
            return device_product_id;
        }

        public void setDevice_product_id(String device_product_id) {
            this.device_product_id = device_product_id;
        }

        public String getDevice_model_code() {
            return device_model_code;
        }

        public void setDevice_model_code(String device_model_code) {
            this.device_model_code = device_model_code;
        }

        public String getNetwork() {
            return network;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public String getNetwork_name() {
            return network_name;
        }

        public void setNetwork_name(String network_name) {
            this.network_name = network_name;
        }

        public String getFirmware_chip() {
            return firmware_chip;
        }

        public void setFirmware_chip(String firmware_chip) {
            this.firmware_chip = firmware_chip;
        }

        public String getDevice_protocol() {
            return device_protocol;
        }

        public void setDevice_protocol(String device_protocol) {
            this.device_protocol = device_protocol;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getDevice_model_name() {
            return device_model_name;
        }

        public void setDevice_model_name(String device_model_name) {
            this.device_model_name = device_model_name;
        }

        public String getDevice_model_name_zh() {
            return device_model_name_zh;
        }

        public void setDevice_model_name_zh(String device_model_name_zh) {
            this.device_model_name_zh = device_model_name_zh;
        }

        public String getDevice_model_name_en() {
            return device_model_name_en;
        }

        public void setDevice_model_name_en(String device_model_name_en) {
            this.device_model_name_en = device_model_name_en;
        }

        public String getDevice_model_name_es() {
            return device_model_name_es;
        }

        public void setDevice_model_name_es(String device_model_name_es) {
            this.device_model_name_es = device_model_name_es;
        }

        public List<String> getDpid() {
            return dpid;
        }

        public void setDpid(List<String> dpid) {
            this.dpid = dpid;
        }

        public List<Mpass> getMpass() {
            return mpass;
        }

        public void setMpass(List<Mpass> mpass) {
            this.mpass = mpass;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getDownload_url() {
            return download_url;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public String getIs_show() {
            return is_show;
        }

        public void setIs_show(String is_show) {
            this.is_show = is_show;
        }

        /**
         * Static nested inside DeviceModel; one model may list several of these, each with its own
         * URL.
         */
        public static class Mpass {

            /**
             * mpass_name plus _zh, _en and _es variants, again with no selection logic here.
             */
            public String mpass_name;
            public String mpass_name_zh;
            public String mpass_name_en;
            public String mpass_name_es;
            /**
             * One URL per entry; DeviceBean keeps a single mpass_url string of its own.
             */
            public String mpass_url;
            public String icon;


            public String getMpass_url() {
                return mpass_url;
            }

            public void setMpass_url(String mpass_url) {
                this.mpass_url = mpass_url;
            }

            public String getMpass_name() {
                return mpass_name;
            }

            public void setMpass_name(String mpass_name) {
                this.mpass_name = mpass_name;
            }

            public String getMpass_name_en() {
                return mpass_name_en;
            }

            public void setMpass_name_en(String mpass_name_en) {
                this.mpass_name_en = mpass_name_en;
            }

            public String getMpass_name_zh() {
                return mpass_name_zh;
            }

            public void setMpass_name_zh(String mpass_name_zh) {
                this.mpass_name_zh = mpass_name_zh;
            }

            public String getMpass_name_es() {
                return mpass_name_es;
            }

            public void setMpass_name_es(String mpass_name_es) {
                this.mpass_name_es = mpass_name_es;
            }


            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }
        }
    }
}
