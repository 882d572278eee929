/*
 * Holds one device's static, binding and online data, or a device group's data, filled from JSON
 * text with fastjson. parseDevInfo fills a single device record. parseGroupDevInfo fills the same
 * common fields plus group identifiers and a list of member devices, and takes the host address
 * from those members. Each parse overwrites only the fields it reads and leaves the rest as they
 * were. The getters read the parsed state, and getControlModeLogo maps the network code in
 * mProductType to a drawable.
 */
package com.sydanor.app.Bean.New;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Bean.HostBean;
import com.sydanor.app.R;

import java.util.ArrayList;
import java.util.List;

public class BaseDevInfo {

    //设备静态信息
    public String mProductId=null;                   //大类产品识别码
    public String mProductType=null;                 //小类产品识别码 00 01 02 03
    public String mProductFlag;                      //产品标志识别

    public String mDevTypeId=null;                   //设备类型ID
    public String mDevTypeName=null;                 //设备类型名字

    public String mDevModeId=null;                   //设备型号ID
    public String mDevModeName=null;                 //设备型号名字
    public String mModeIconUrl=null;                 //设备图标Url

    public String mHardVer;                         //硬件版本
    public String mSoftVer;                         //软件版本

    //用户绑定信息
    public String mDeviceId=null;                    //设备识别码
    public String mDeviceName=null;                  //设备名字
    public String mDevLogoUrl=null;                  //设备图标
    public String mDeviceMac;

    public String mDeviceKey=null;                   //设备Key
    //设备动态信息
    public String mRoomId=null;                      //房间ID
    public String mRoomName=null;                    //房间名字

    /**
     * Only parseDevInfo sets this; parseGroupDevInfo leaves it unchanged and keeps each member's
     * online state as a string in device.
     */
    public boolean IsOnline=false;                   //标记设备是否在线
    public String mOnlineUpdateTime=null;

    public String mControlFlag;                      //控制模式描述
    /**
     * Each parse replaces this with a new panel whose only field set is mPaasId, taken from the
     * "mpass_url" key.
     */
    public AppletPanel mPaasPanel=null;              //Paas面板

    /**
     * Both parse methods set this to the fixed string "100" instead of reading it from the input.
     */
    public String Blerssi;                          //蓝牙信号强度


    /**
     * Member devices of a group; null until parseGroupDevInfo runs, which rebuilds it on every
     * call.
     */
    public  List<DeviceMob> device;

    /**
     * These empty defaults become null if parseGroupDevInfo runs on input that lacks the matching
     * key, since getString returns null for absent keys.
     */
    public  String device_group_id="";
    public  String device_group_name="";
    public  String device_product_id="";
    public  String mpaas_url;
    public  String mpass_url;


    /**
     * One group member as read from an element of the "device" array, with port and online flag
     * kept as raw strings.
     */
    public static  class  DeviceMob{
        public String device_id;
        public String device_key;
        public String device_name;
        public String ip;
        public String port;
        public String is_online;
        public String is_online_update_time;

    }

    /**
     * Filled from the "dpid" key, whose string value is parsed as a JSON array of integers, e.g.
     * "[1,2,3]" gives [1, 2, 3].
     */
    public List<Integer> mSuportDpIds;
    public String mProtocol = null;                  //协议版本
    public String mFirmware = null;                  //固件版本
    public String mDevHostIp = null;                 //设备局域网IP
    public int mRssi = 0;
    public BaseDevInfo() {
    }



    /**
     * Set only when the parsed input has both "ip" and "port"; otherwise it keeps any earlier
     * value.
     */
    public HostBean mHostBean;



    /**
     * Sets only these four fields; every other field keeps its declared default.
     */
    public BaseDevInfo(String mProductType,
                       String mDevTypeId,
                       String mDeviceId,String mDeviceName) {
        this.mProductType = mProductType;
        this.mDevTypeId = mDevTypeId;
        this.mDeviceId = mDeviceId;
        this.mDeviceName=mDeviceName;
    }

    /**
     * Expects message to be a JSON object for one device; fields for absent keys become null.
     */
    public void parseDevInfo(String message) {

        JSONObject jsonObject = JSON.parseObject(message);
        mProductId = jsonObject.getString("device_product_id");
        mProductType = jsonObject.getString("network");
        mDevTypeId = jsonObject.getString("device_type_code");
        mDevTypeName = jsonObject.getString("device_type_name");
        mDevModeId = jsonObject.getString("device_model");
        mDevModeName = jsonObject.getString("device_model_name");
        mModeIconUrl = jsonObject.getString("device_model_icon");
        mDeviceId = jsonObject.getString("device_id");
        mDeviceName = jsonObject.getString("device_name");
        // The device logo reuses the model icon URL rather than a separate key.
        mDevLogoUrl = mModeIconUrl;
        mRoomId = jsonObject.getString("room_id");
        mRoomName = jsonObject.getString("room_name");
        // "is_online" must be present, because the Boolean read here is unboxed into a primitive
        // field.
        IsOnline = jsonObject.getBoolean("is_online");
        mOnlineUpdateTime = jsonObject.getString("is_online_update_time");
        mDeviceKey = jsonObject.getString("device_key");
        // Both keys are required, and port is read as an integer for HostBean.
        if(jsonObject.containsKey("ip")&&jsonObject.containsKey("port")){
            mHostBean=new HostBean(jsonObject.getString("ip"),jsonObject.getInteger("port"));
        }

        mPaasPanel = new AppletPanel();
        mPaasPanel.mPaasId = jsonObject.getString("mpass_url");
        mSuportDpIds=JSON.parseArray(jsonObject.getString("dpid"),Integer.class);
        mProtocol= jsonObject.getString("device_protocol");
        mFirmware=jsonObject.getString("firmware_version");
        Blerssi="100";

    }

    /**
     * Same common fields as parseDevInfo, plus group ids and the "device" member array.
     */
    public void parseGroupDevInfo(String message) {

        JSONObject jsonObject = JSON.parseObject(message);

        device_group_id = jsonObject.getString("device_group_id");
        device_group_name = jsonObject.getString("device_group_name");
        device_product_id = jsonObject.getString("device_product_id");
        // Both spellings are stored, but the panel id below is taken from "mpass_url" only.
        mpaas_url = jsonObject.getString("mpaas_url");
        mpass_url = jsonObject.getString("mpass_url");



        mProductId = jsonObject.getString("device_product_id");
        mProductType = jsonObject.getString("network");
        mDevTypeId = jsonObject.getString("device_type_code");
        mDevTypeName = jsonObject.getString("device_type_name");
        mDevModeId = jsonObject.getString("device_model");
        mDevModeName = jsonObject.getString("device_model_name");
        mModeIconUrl = jsonObject.getString("device_model_icon");
        mDeviceId = jsonObject.getString("device_id");
        mDeviceName = jsonObject.getString("device_name");
        mDevLogoUrl = mModeIconUrl;
        mRoomId = jsonObject.getString("room_id");
        mRoomName = jsonObject.getString("room_name");
        mOnlineUpdateTime = jsonObject.getString("is_online_update_time");
        mDeviceKey = jsonObject.getString("device_key");

        mPaasPanel = new AppletPanel();
        mPaasPanel.mPaasId = jsonObject.getString("mpass_url");
        mSuportDpIds=JSON.parseArray(jsonObject.getString("dpid"),Integer.class);
        mProtocol= jsonObject.getString("device_protocol");
        mFirmware=jsonObject.getString("firmware_version");
        Blerssi="100";

        // Replaced on each call, so it is left empty when the input has no "device" array.
        device = new ArrayList<>();

        JSONArray jsonArray = jsonObject.getJSONArray("device");

        if (jsonArray != null) {
            for (int i = 0, size = jsonArray.size(); i < size; i++) {

                JSONObject object = jsonArray.getJSONObject(i);

                DeviceMob deviceMob = new DeviceMob();
                deviceMob.device_id = object.getString("device_id");
                deviceMob.device_key = object.getString("device_key");
                deviceMob.device_name = object.getString("device_name");
                deviceMob.ip = object.getString("ip");

                Log.e("JSON数据解析", "parseGroupDevInfo: "+ object.getInteger("port"));
                Log.e("JSON数据解析", "parseGroupDevInfo:2222 "+ deviceMob.port);

                deviceMob.port = object.getString("port");

                // Each member that has both ip and port overwrites mHostBean, so the last such
                // member wins: with members A and B both having addresses, B's is kept.
                if (object.containsKey("ip") && object.containsKey("port")) {
                    mHostBean = new HostBean(object.getString("ip"), object.getInteger("port"));
                }
                deviceMob.is_online = object.getString("is_online");
                deviceMob.is_online_update_time = object.getString("is_online_update_time");
                device.add(deviceMob);
            }
        }


    }

    public String getProductId() {
        return mProductId;
    }

    public String getAppletPanelId() {
        // Returns null until a parse has created the panel.
        return mPaasPanel == null ? null :  mPaasPanel.mPaasId;
    }

    public String getProductType() {
        return mProductType;
    }

    public List<Integer> getSuportDpIds() {
        return mSuportDpIds;
    }
    /**
     * Requires mProductType to be non-null. "00" and "02" both give the wifi icon, "01" gives
     * Bluetooth, and "03" gives 2.4G.
     */
    public  int  getControlModeLogo(){


        if(mProductType.equals("00")){

            return  R.drawable.dev_type_wifi;

        }

        if(mProductType.equals("01")){

            return  R.drawable.dev_type_bt;

        }
        if(mProductType.equals("02")){

            return R.drawable.dev_type_wifi;

        }

        if(mProductType.equals("03")){

            return R.drawable.dev_type_24g;

        }
        // Any other code, such as "04", falls back to this icon.
        return R.drawable.coming_soon;

    }


}
