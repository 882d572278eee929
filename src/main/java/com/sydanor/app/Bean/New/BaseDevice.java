/*
 * Abstract device model that wraps a BaseDevInfo record, an optional BLE handle and the current
 * user; its getters return null or false when no record is set. Online state combines the stored
 * flag with the product type: type "03" always counts as online, and type "01" also needs a BLE
 * handle and a live heartbeat. Outgoing commands are routed by product type to the Wi-Fi, BLE or
 * OtpDelegate sender. Incoming JSON state goes through parseState, which then dispatches by cmd to
 * parseDevInfos or the subclass's parseDevAttrs. The two goTo…ControlActivity methods set
 * Globals.MiniDevice before launching the panel, which is what later lets parseState forward
 * updates for this device.
 */
package com.sydanor.app.Bean.New;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Activity.SplashActivity;
import com.sydanor.app.Base.BleDelegate;
import com.sydanor.app.Base.OtpDelegate;
import com.sydanor.app.Base.WifiDelegate;
import com.sydanor.app.Bean.HostBean;
import com.sydanor.app.Bean.SceneDeviceBean;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.MPaaS.Service.MyServices;
import com.sydanor.app.Service.BLE.BleConnManager;
import com.sydanor.app.Service.BLE.HeartbeatManager;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.Utils;
import com.sydanor.app.Utils.language.LocaleUt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDevice {
    private BleConnManager.BleSimpleConnectListener mBleConnListener;
    public boolean isTheSelected = false;
    protected BaseDevInfo mDevInfo;
    protected UserBean mUser;
    /**
     * Stays null until setBleDevice receives a non-null device; for product type "01" a null
     * handle makes both online checks report offline.
     */
    protected BleDevice mBleDevice = null;

    public BaseDevice(BaseDevInfo devInfo){
        mDevInfo = devInfo;
        // The user is read once at construction; setUsr replaces it later.
        mUser = MySpUtil.getUser(GlobalApplication.getContext());
    }

    /**
     * Group getters read the group fields of the same record and return null when no record is
     * set.
     */
    public String getdeviceGroupId(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.device_group_id;
    }
    public String getGroupDeviceName(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.device_group_name;
    }
    public String getGroupPid(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.device_product_id;
    }
    public String getGroupMpaasUrl(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.mpaas_url;
    }
    public HostBean getGroupHostBean(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.mHostBean;
    }
    /**
     * Group variant of IsOnline: for type "01" it reports offline if any member id in
     * mDevInfo.device has lost its heartbeat, rather than checking this device's own id. A null
     * record or null type reports offline, "03" is always online, and "00", "02" or any other code
     * falls through to the stored IsOnline flag.
     */
    public boolean IsOnlineGroup(){
        if(mDevInfo == null){
            return false;
        }
        //设备分类，Wifi网络00、蓝牙01、Wifi和蓝牙双模02、云端03
        String type = mDevInfo.getProductType();
        if(type == null){
            return false;
        }
        if (type.equals("03")) {
            return true;
        }else if (type.equals("01")) {
            if(mBleDevice == null){//没有蓝牙
                return false;//离线
            }
            for(int i = 0;i<mDevInfo.device.size();i++){
                if(HeartbeatManager.getInstance().IsLostHeartBean(mDevInfo.device.get(i).device_id))
                    return false;
            }
        }
        return mDevInfo.IsOnline;
    }

    public String getBlerssi(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.Blerssi;
    }

    public void setBlerssi(String  id){
        mDevInfo.Blerssi = id;
    }

    public void setUsr(UserBean user){
        mUser = user;
    }

    public UserBean getUsr(){
        return mUser;
    }

    public BleDevice getBleDevice(){
        return mBleDevice;
    }

    /**
     * Null is ignored, so a handle is never cleared here. The handle is stored before the old
     * state is read, so for type "01" OldState reflects only the heartbeat and the stored flag.
     * SetOnline(true) then runs, and the change event fires only when the device was not already
     * online.
     */
    public void setBleDevice(BleDevice dev){
        if(dev == null)
            return;
        mBleDevice = dev;
        boolean OldState = IsOnline();
        SetOnline(true);
        if(!OldState)
            BulbEvent.SendDeviceStateChanged(getDeviceId(),null,-1,1);
    }

    public BaseDevInfo getBaseDevInfo(){
        return mDevInfo;
    }

    public HostBean getHostBean(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.mHostBean;
    }

    public String getDevHostIp(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.mDevHostIp;
    }

    public void setDevHostIp(String HostIp){
        if(mDevInfo != null)
            mDevInfo.mDevHostIp = HostIp;
    }

    public String getDevVersion(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.mFirmware;
    }

    public String getDeviceId(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.mDeviceId;
    }

    public String getDeviceName(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.mDeviceName;
    }

    public String getDeviceKey(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.mDeviceKey;
    }

    /**
     * Derives a ten-character key from the MD5 string of uid + Id, taking characters 5 through 14.
     * For example, uid "42" and Id "AABB" hash "42AABB". With no stored user the uid "0" is used,
     * so the key then differs from the one a logged-in user gets.
     */
    public static String GetKey(String Id){
        UserBean user = MySpUtil.getUser(GlobalApplication.getContext());
        String uid = "0";
        if(user != null){
            uid = user.getUid();
        }
        return Utils.encodeMD5(uid+Id).substring(5,15);
    }

    /**
     * Reverses the colon-separated groups of the BLE address before hashing, e.g.
     * "11:22:33:44:55:66" becomes "665544332211", which is then passed to GetKey.
     */
    public static String GetKeyOfBleDev(BleDevice bleDevice){
        String[] strs = bleDevice.getBleAddress().split(":");
        StringBuilder bleMac = new StringBuilder();
        for (int i = strs.length-1 ; i>=0  ; i--){
            bleMac.append(strs[i]);
        }
        String Id = bleMac.toString();
        String key = GetKey(Id);
        return key;
    }

    /**
     * Same reversal as GetKeyOfBleDev, returning the reversed id without hashing it.
     */
    public static String GetBleMac(BleDevice bleDevice) {
        String[] strs = bleDevice.getBleAddress().split(":");
        StringBuilder bleMac = new StringBuilder();
        for (int i = strs.length - 1; i >= 0; i--) {
            bleMac.append(strs[i]);
        }
        String Id = bleMac.toString();
        return Id;
    }

    public String getDeviceType(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.mDevTypeId;
    }

    public String getRoomId(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.mRoomId;
    }

    public String getRoomName(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.mRoomName;
    }

    /**
     * Reads the same field as getDevVersion; setDevVersion writes it.
     */
    public String getFirmware(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.mFirmware;
    }

    public String getProductId(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.getProductId();
    }

    public String getProductType(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.getProductType();
    }

    public String getAppletPanel(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.getAppletPanelId();
    }

    public List<Integer> getSupportDpIds(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.mSuportDpIds;
    }

    public String getLogoUrl(){
        if(mDevInfo == null){
            return null;
        }
        return mDevInfo.mDevLogoUrl;
    }

    public void setDevVersion(String devVer){
        if(mDevInfo == null){
            return;
        }
        mDevInfo.mFirmware = devVer;
    }

    public void SetDeviceName(String deviceName){
        if(mDevInfo == null){
            return;
        }
        mDevInfo.mDeviceName = deviceName;
    }
    /**
     * Changes only the stored flag; for types "03" and "01" IsOnline can still report a different
     * result.
     */
    public void SetOnline(boolean online){
        if(mDevInfo == null){
            return;
        }
        mDevInfo.IsOnline = online;
    }

    /**
     * Single-device check. A null record or type reports offline and type "03" is always online.
     * Type "01" also needs a BLE handle and no lost heartbeat for this device id. Types "00", "02"
     * and any other code rely only on the flag written by SetOnline.
     */
    public boolean IsOnline(){
        if(mDevInfo == null){
            return false;
        }
        //设备分类，Wifi网络00、蓝牙01、Wifi和蓝牙双模02、云端03
        String type = mDevInfo.getProductType();
        if(type == null){
            return false;
        }
        if (type.equals("03")) {
            return true;
        }else if (type.equals("01")) {
            if(mBleDevice == null){//没有蓝牙
                return false;//离线
            }

            if(HeartbeatManager.getInstance().IsLostHeartBean(getDeviceId()))
                return false;
        }
        return mDevInfo.IsOnline;
    }

    /**
     * Returns -1 when no record is set.
     */
    public int getDevType_Flag(){
        if(mDevInfo == null){
            return -1;
        }
        return mDevInfo.getControlModeLogo();
    }


    public void sendCommand(String cmd){
        sendCommandSingle(cmd);
    }
    /**
     * Routes by product type code: "00" and "02" go through Wi-Fi, "01" through BLE and "03"
     * through OtpDelegate. Any other code sends nothing.
     */
    public void sendCommandSingle(String cmd){
        String devType = mDevInfo.getProductType();
        if (devType.equals("00") || devType.equals("02")){//0 wifi局域网  2 wifi|蓝牙
            WifiDelegate.getInstance().sendCommandSingle(this,cmd);
        }else if(devType.equals("01")){//蓝牙
            BleDelegate.getInstance().sendCommandSingle(this,cmd);
        }else if(devType.equals("03")){//3 云端
            OtpDelegate.getInstance().sendCommandSingle(this,cmd);
            // Only the "03" path raises a state-changed event right after sending; the other paths
            // raise none here.
            BulbEvent.SendDeviceStateChanged(getDeviceId(),null,1,1);
        }
    }

    public abstract int getTurnOn();

    public abstract void setTurnOn(int turnOn);

    public abstract String getState(Context context);

    public abstract void turnOnOff(boolean onoff, String timestamp);

    public boolean isTheSelected() {
        return isTheSelected;
    }

    public void setTheSelected(boolean theSelected) {
        isTheSelected = theSelected;
    }

    /**
     * Builds the launch parameters and hands them to MyServices.startApp. Globals.MiniDevice is
     * set first so that parseState recognises this device and forwards its later state with
     * sendAction.
     */
    public void goToControlActivity(Context ctx){
        String token = "";
        UserBean user = MySpUtil.getUser(ctx);
        if(user != null) {
            token = user.getToken();
        }
        Globals.MiniDevice = this;
        Map m = new HashMap();
        // The name is URL-encoded as UTF-8, and a null name becomes an empty string.
        m.put("device_name",getURLEncoderString(getDeviceName()));
        m.put("device_id",getDeviceId());
        m.put("token",token);
        m.put("device_key",getDeviceKey());
        m.put("lang", LocaleUt.getLanguage(ctx));
        m.put("pid",getProductId());
        if(getFirmware() == null){
            m.put("firmwareVersion","");
        }else{
            m.put("firmwareVersion",getFirmware());
        }
        m.put("network",getProductType());
        // Sent as 1 or 0 from the same IsOnline check used elsewhere.
        m.put("isOnline",IsOnline()?1:0);
        m.put("domain", SplashActivity.DOMAIN_NAME);
        // credentials are left out of the log
        Map logMap = new HashMap(m);
        logMap.remove("token");
        logMap.remove("device_key");
        Log.e("小程序启动 参数","goToControlActivity:   "+logMap.toString());
        String mPaasID;
        // Type "03" devices use a fixed panel id; every other type uses the applet panel id from
        // the record.
        if(!getProductType().equals(DevMode.G24)){
            mPaasID = getAppletPanel();
        }else{
            mPaasID =  "2020122619070000";
        }
        MyServices.getInstance().startApp(mPaasID, m);
    }


    /**
     * Same launch as goToControlActivity but using the group id, name and product id. device_key
     * and firmwareVersion are sent empty, and isOnline is always 1. The panel id comes from the
     * group's mpaas_url unless the type is "03".
     */
    public void goToGroupControlActivity(Context ctx){
        String token = "";
        UserBean user = MySpUtil.getUser(ctx);
        if(user != null) {
            token = user.getToken();
        }
        Globals.MiniDevice = this;
        Map m = new HashMap();
        m.put("device_name",getURLEncoderString(getGroupDeviceName()));
        m.put("device_id",getdeviceGroupId());
        m.put("token",token);
        m.put("device_key","");
        m.put("lang", LocaleUt.getLanguage(ctx));
        m.put("pid",getGroupPid());
        m.put("firmwareVersion","");
        m.put("network",getProductType());
        m.put("isOnline",1);
        m.put("domain", SplashActivity.DOMAIN_NAME);
        // credentials are left out of the log
        Map logMap = new HashMap(m);
        logMap.remove("token");
        Log.e("小程序启动 参数","goToControlActivity:   "+logMap.toString());
        String mPaasID;
        if(!getProductType().equals(DevMode.G24)){
            mPaasID = getGroupMpaasUrl();
        }else{
            mPaasID =  "2020122619070000";
        }
        MyServices.getInstance().startApp(mPaasID, m);
    }

    public void goToSceneActivity(Activity ctx,int from,int type){

    }

    /**
     * Returns "" both for null and when encoding throws, so callers cannot tell either case from
     * an empty input.
     */
    public static String getURLEncoderString(String str) {
        String result = "";
        if (null == str) {
            return "";
        }
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Synchronized, so calls on the same instance update its record one at a time. It expects
     * integer "res" and "cmd" fields and a "msg" object. A res other than 0 stops after logging,
     * cmd 0 carries device info, and cmd 2 or 3 carries attributes under msg.data; any other cmd
     * only logs. Malformed JSON is caught and logged.
     */
    public synchronized void parseState(String state){
        try {
            // Forwarding happens before the res check, so the panel also receives failed replies;
            // device_id is added before the object is serialised again.
            if(Globals.MiniDevice != null){
                if(Globals.MiniDevice.getDeviceId().equals(getDeviceId()) ){
                    MyLogUtil.e(MyLogUtil.APP, "=== ===================================================================== 【向小程序推送】-- 本地： " + getDeviceName());
                    Map parse = JSON.parseObject(state);
                    parse.put("device_id",getDeviceId());
                    String msg = JSON.toJSON(parse).toString();
                    MyLogUtil.e(MyLogUtil.APP, "【设备推送1】" + state);
                    MyLogUtil.e(MyLogUtil.APP, "【设备推送2】" + msg);
                    MyServices.getInstance().sendAction("getDeviceData", msg);
                }
            }
            MyLogUtil.e(MyLogUtil.APP, "=== ================================================================================ 【解析_设备】Begin");
            MyLogUtil.e(MyLogUtil.APP, "【解析_设备_响应】" + state + " ===> DeviceId= " + getDeviceId());
            JSONObject jsonAll = JSON.parseObject(state);
            int resCode = (int) jsonAll.get("res");
            int cmdCode = (int) jsonAll.get("cmd");
            if (resCode != 0) {
                MyLogUtil.e(MyLogUtil.APP, "【TCP】: Cmd= " + cmdCode + " 处理失败! res= " + resCode);
                MyLogUtil.e(MyLogUtil.APP, "=== ================================================================================ 【解析_设备】End");
                return;
            }
            JSONObject jsonMsg = jsonAll.getJSONObject("msg");
            if (cmdCode == 0) {
                parseDevInfos(jsonMsg);
            } else if ((cmdCode == 2) || (cmdCode == 3)) {
                // A successful cmd 2 or 3 reply marks the device online, and the change event is
                // raised only if it was offline before.
                boolean OldState = IsOnline();
                SetOnline(true);
                if(!OldState)
                    BulbEvent.SendDeviceStateChanged(getDeviceId(),null,-1,1);
                JSONObject jsonData = jsonMsg.getJSONObject("data");
                parseDevAttrs(jsonData);
            }
            MyLogUtil.e(MyLogUtil.APP, "=== ================================================================================ 【解析_设备】End");
        }catch (JSONException e){
            e.printStackTrace();
            MyLogUtil.e(MyLogUtil.APP, "=== ================================================================================ 【解析_设备】异常" + e.toString());
        }
    }

    public void parseBleNotifyDatas(BleDevice bleDevice,String str){

    }
    public abstract void parseDevAttrs(JSONObject data);

    /**
     * Applies a cmd 0 reply, which is ignored unless "did" is non-empty. It then copies dtp, pid
     * (only when at least four characters long), mac, ip, rssi, sv and hv into the record.
     */
    public void parseDevInfos(JSONObject msg) throws JSONException{
        MyLogUtil.e(MyLogUtil.APP, "=== ------------------【parseDevInfos Begin】------------------ " + getDeviceName());
        String devId = (String) msg.get("did");
        if ((devId != null) && (!devId.equals(""))) {
            String devFlag = (String) msg.get("dtp");
            mDevInfo.mControlFlag = devFlag;
            MyLogUtil.e(MyLogUtil.APP, "=== 【0】SetDevType= " + getProductType());


            String proFlag = (String) msg.get("pid");
            if (proFlag.length() >= 4) {
                mDevInfo.mProductFlag = proFlag;
                MyLogUtil.e(MyLogUtil.APP, "=== 【0】SetProduct= " + mDevInfo.mDevTypeName);
            }
            mDevInfo.mDeviceMac = (String) msg.get("mac");
            String localIp = (String) msg.get("ip");
            // Triggers only when an IP was already known and the reported one differs, and only
            // for types "00" or "02". createTcpConnection is then called with an empty string
            // before the new IP is stored. A first report with no stored IP triggers nothing here.
            if ((mDevInfo.mDevHostIp != null) && (!mDevInfo.mDevHostIp.equals(localIp))) {
                MyLogUtil.e(MyLogUtil.APP, "=== 【0】 DevHostIp已变，断开当前Tcp连接");
                if((mDevInfo.mProductType.equals(DevMode.WIFI))||(mDevInfo.mProductType.equals(DevMode.WIFI_BLE))){
                    WifiDelegate.getInstance().createTcpConnection(this,"");
                }
            }
            mDevInfo.mDevHostIp = localIp;
            MyLogUtil.e(MyLogUtil.APP, "=== 【0】SetHostIp= " + mDevInfo.mDevHostIp);
            mDevInfo.mRssi = (int) msg.get("rssi");
            mDevInfo.mSoftVer = (String) msg.get("sv");
            mDevInfo.mHardVer = (String) msg.get("hv");
            MyLogUtil.e(MyLogUtil.APP, "=== ----------------------------------------------------------- " + getDeviceName());
        }
    }

    /**
     * Runs only scene entries flagged as set: type 4 turns the device on, type 5 turns it off, and
     * any other type does nothing. The current time in milliseconds serves as the operation
     * timestamp.
     */
    public void performAction(SceneDeviceBean sceneDeviceBean){
        if(!sceneDeviceBean.getIsSet()){
            return;
        }
        String operFlag = String.valueOf(System.currentTimeMillis());
        if(sceneDeviceBean.getType() == 4){
            turnOnOff(true,operFlag);
        }else if(sceneDeviceBean.getType() == 5){
            turnOnOff(false,operFlag);
        }
    }

    public abstract boolean isTurnOn();

    /**
     * Clamps srcValue into [lowValue, highValue]: (150, 0, 100) gives 100 and (-5, 0, 100) gives
     * 0. If lowValue exceeds highValue the upper bound wins because it is applied last, e.g. (5,
     * 10, 3) becomes 10 and then 3.
     */
    public int getAttrBorder(int srcValue,int lowValue,int highValue){
        srcValue = srcValue<lowValue?lowValue:srcValue;
        srcValue = srcValue>highValue?highValue:srcValue;
        return srcValue;
    }

}
