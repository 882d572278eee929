/*
 * Wraps each backend call of the app: every public request method fills a parameter map, adding
 * the saved user's token where the call needs one, and hands it to the HttpManager singleton as a
 * GET or POST with this object as the callback. HttpManager then calls onResponse or onFailure.
 * There the request URL is matched against the endpoint constants to pick an event id, and
 * BulbEvent broadcasts it with the response fields. A few replies are stored in preferences or
 * globals instead. Transport failures and non-success codes other than 9 lead at most to a toast,
 * gated on the app being in the foreground.
 */
package com.sydanor.app.Network.Http;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Bean.New.AppletPanel;
import com.sydanor.app.Bean.New.DevMode;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Event.BaseEventModel;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.R;
import com.sydanor.app.Utils.AppUtil;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.ToastUtil;
import com.sydanor.app.Utils.language.LocaleUt;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pers.julio.notepad.SuperUtils.ToastUtils;

/**
 * Implements HttpManager.HttpCallback so every request below can pass this same instance as its
 * callback. Replies for all endpoints therefore arrive at the one onResponse method and are told
 * apart only by their URL.
 */
public class HttpDelegate implements HttpManager.HttpCallback {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile HttpDelegate mHttpDelegate;

    public static HttpDelegate getInstance() {
        // The first check avoids locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (mHttpDelegate == null) {
            synchronized (HttpDelegate.class) {
                if (mHttpDelegate == null) {
                    mHttpDelegate = new HttpDelegate();
                }
            }
        }
        return mHttpDelegate;
    }

    /**
     * Captured once in the constructor, so both fields keep whatever GlobalApplication returned
     * when getInstance was first called. mActivity supplies the request language, the toast target
     * and the foreground check.
     */
    private Context mContext;
    private Activity mActivity;
    private HttpDelegate() {
        mContext = GlobalApplication.getContext();
        mActivity = GlobalApplication.getActivity();
    }

    /**
     * Reports a firmware version for a device. With no saved user it returns before sending
     * anything, so no callback follows. pid must be non-null because it is lowercased, for example
     * "AB12CD" is sent as "ab12cd".
     */
    public void PostFwUpgrade(String pid, String ver) {
        UserBean userBean = MySpUtil.getUser(mContext);
        if (userBean == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("device_id", pid.toLowerCase());
        map.put("token", userBean.getToken());
        map.put("firmware_version", ver);

        HttpManager.getInstance().PostNew(Constants.POST_FIRMWARE_UPGRADE_RESULT, map, this);
    }

    /**
     * Needs no saved user, unlike the token-based calls. The language comes from LocaleUt for the
     * captured activity.
     */
    public void GetFirmwareVerInfo(String pdid){
        Map<String, String> map = new HashMap<>();
        map.put("device_product_id", pdid);
        map.put("lang", LocaleUt.getLanguage(mActivity));
        HttpManager.getInstance().GetNew(Constants.GET_FIRMWARE_VER_INFO, map, this);
    }

    /**
     * The product list reply is not broadcast with its fields. onResponse saves it as a JSON
     * string in preferences and sends an event whose payload is 0.
     */
    public void GetProductList() {
        Map<String, String> map = new HashMap<>();
        map.put("lang", LocaleUt.getLanguage(mActivity));
        Log.e("搜索设备","GetProductList:   "+LocaleUt.getLanguage(mActivity));
        HttpManager.getInstance().GetNew(Constants.URL_GET_PRODUCT_LIST, map, this);
    }

    /**
     * On success, onResponse saves the returned "list" string and parses it into
     * Globals.SuportDevPids.
     */
    public void GetSupportPisList() {
        Map<String, String> map = new HashMap<>();
        map.put("lang", LocaleUt.getLanguage(mActivity));
        Log.e("域名测试","GetSupportPisList:   "+Constants.GET_SUPPORT_PID_LIST);
        HttpManager.getInstance().GetNew(Constants.GET_SUPPORT_PID_LIST, map, this);
    }

    /**
     * The reply sends no event. onResponse turns it into a DevMode and saves it through
     * ReFreshSupportDevMode.
     */
    public void GetDevMode(String pid) {
        Map<String, String> map = new HashMap<>();
        map.put("device_product_id", pid);
        map.put("lang", LocaleUt.getLanguage(mActivity));
        HttpManager.getInstance().GetNew(Constants.GET_DEV_MODE_INFO, map, this);
    }

    /**
     * Sends the token plus the lowercased device id, and returns silently when no user is saved.
     */
    public void GetDevInfo(String pdid){
        UserBean userBean = MySpUtil.getUser(mContext);
        if (userBean == null) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("token", userBean.getToken());
        map.put("device_id", pdid.toLowerCase());
        HttpManager.getInstance().GetNew(Constants.GET_DEV_INFO, map, this);
    }

    /**
     * The success event for this call carries the four-entry map built in onResponse.
     */
    public void LoadRooms() {
        MyLogUtil.e(MyLogUtil.GROUP_ID, "====================== LoadGroups begin =========================");

        UserBean userBean = MySpUtil.getUser(mContext);
        if (userBean == null) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("token", userBean.getToken());
        HttpManager.getInstance().GetNew(Constants.ROOM_LIST, map, this);
    }

    /**
     * Uses a raw Map, so the values are not type-checked. Success is matched by the ROOM_ADD
     * branch of onResponse.
     */
    public void AddRoom(String roomName) {
        UserBean userBean = MySpUtil.getUser(mContext);
        if (userBean == null) {
            return;
        }
        Map map = new HashMap();
        map.put("token", userBean.getToken());
        map.put("room_name", roomName);
        Log.e("用户创建房间","用户创建房间参数 "+roomName);
        HttpManager.getInstance().PostNew(Constants.ROOM_ADD, map, this);
    }


    /**
     * Device list request; its success is broadcast from the EQUIPMENT_LIST branch with the
     * response map.
     */
    public void LoadDevices() {
        UserBean userBean = MySpUtil.getUser(mContext);
        if (userBean == null) {
            return;
        }
        MyLogUtil.e(MyLogUtil.APP, "【UserBean】===> Uid=" + userBean.getUid() + " ===========================");
        Map<String, String> map = new HashMap<>();
        map.put("token", userBean.getToken());
        Log.e("域名测试1111","LoadDevices:  "+Constants.EQUIPMENT_LIST);
        HttpManager.getInstance().GetNew(Constants.EQUIPMENT_LIST, map, this);
    }

    /**
     * Only fields that are non-null and non-empty go into the request, so passing null or ""
     * leaves device_name, room_id or mpass_url out entirely. deviceId must be non-null because it
     * is lowercased.
     */
    public void EditDevice(String deviceId, String name, String roomId, String zonePair) {
        UserBean userBean = MySpUtil.getUser(mContext);
        if (userBean == null) {
            return;
        }
        MyLogUtil.e(MyLogUtil.APP, "【UserBean】===> Uid=" + userBean.getUid() + " ===========================");
        Map<String, Object> map = new HashMap<>();
        map.put("token", userBean.getToken());
        map.put("device_id", deviceId.toLowerCase());
        if (name != null && !name.equals("")) {
            map.put("device_name", name);
        }
        if (roomId != null && !roomId.equals("")) {
            map.put("room_id", roomId);
        }
        if (zonePair != null && !zonePair.equals("")) {
            map.put("mpass_url", zonePair);
        }
        HttpManager.getInstance().PostNew(Constants.DEVICE_EDIT, map, this);
    }

    /**
     * A failed unbind is the only device call for which onResponse shows a failure toast, and only
     * while the app is in the foreground.
     */
    public void UnBindDevice(String pdid, String devkey) {
        UserBean userBean = MySpUtil.getUser(mContext);
        if (userBean == null) {
            return;
        }
        MyLogUtil.e(MyLogUtil.APP, "【UserBean】===> Uid=" + userBean.getUid() + " ===========================");
        Map map = new HashMap();
        map.put("token", userBean.getToken());
        map.put("device_id", pdid.toLowerCase());
        map.put("device_key", devkey);
        Log.e("解绑设备","UnBindDevice:  "+ pdid.toLowerCase());
        HttpManager.getInstance().PostNew(Constants.DEVICE_UN_BIND, map, this);
    }

    /**
     * firmware_version is sent only when version is non-null. An empty string is still sent,
     * unlike the empty checks in EditDevice.
     */
    public void BindDevice(String pdid, String pid, String devkey, String version) {
        UserBean userBean = MySpUtil.getUser(mContext);
        if (userBean == null) {
            return;
        }

        MyLogUtil.e(MyLogUtil.APP, "【UserBean】===> Uid=" + userBean.getUid() + " ===========================");

        Map<String, Object> map = new HashMap<>();
        map.put("token", userBean.getToken());
        map.put("device_id", pdid.toLowerCase());
        map.put("device_key", devkey);
        map.put("device_product_id", pid);
        if (version != null) {
            map.put("firmware_version", version);
        }

        HttpManager.getInstance().PostNew(Constants.DEVICE_BIND, map, this);
    }

    /**
     * Builds the same request to DEVICE_EDIT as EditDevice, so its success reaches the same
     * onResponse branch and event.
     */
    public void newEditDevice(String deviceId, String name, String roomId, String zonePair) {
        UserBean userBean = MySpUtil.getUser(mContext);
        if (userBean == null) {
            return;
        }
        MyLogUtil.e(MyLogUtil.APP, "【UserBean】===> Uid=" + userBean.getUid() + " ===========================");
        Map<String, Object> map = new HashMap<>();
        map.put("token", userBean.getToken());
        map.put("device_id", deviceId.toLowerCase());
        if (name != null && !name.equals("")) {
            map.put("device_name", name);
        }
        if (roomId != null && !roomId.equals("")) {
            map.put("room_id", roomId);
        }
        if (zonePair != null && !zonePair.equals("")) {
            map.put("mpass_url", zonePair);
        }
        HttpManager.getInstance().PostNew(Constants.DEVICE_EDIT, map, this);
    }

    /**
     * Nickname and avatar are each optional. A call with both null or empty still posts the token
     * alone.
     */
    public void uploadPersonalInformation(String nameStr, String base64Info){
        UserBean userBean = MySpUtil.getUser(mContext);
        if (userBean == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("token",userBean.getToken());
        if (nameStr!=null && !nameStr.equals("")) {
            map.put("nickname", nameStr);
        }
        if (base64Info!=null && !base64Info.equals("")) {
            map.put("avatar", base64Info);
        }
        HttpManager.getInstance().PostNew(Constants.UPLOAD_PERSONAL_INFORMATION,map,this);
    }

    /**
     * Token-only GET. Its success is broadcast from the USER_INFORMATION branch.
     */
    public void getUserInformation(){
        UserBean userBean = MySpUtil.getUser(mContext);
        if (userBean == null) {
            return;
        }
        Map<String,String>map = new HashMap<>();
        map.put("token",userBean.getToken());
        Log.e("用户信息接口请求","getUserInformation: "+userBean.getUid());
        HttpManager.getInstance().GetNew(Constants.USER_INFORMATION,map,this);
    }

    /**
     * Sent without a token, so it works with no saved user. The whole parameter map is logged
     * before sending.
     */
    public void appUpdate(String packageName,String imei,String version){
        Map map = new HashMap();
        map.put("package_name",packageName);
        map.put("imei",imei);
        map.put("version",version);
        Log.e("app更新版本","app更新版本: "+map);
        HttpManager.getInstance().PostNew(Constants.UPDATED_VERSION,map,this);
    }

    /**
     * Token-only POST. Its success is broadcast from the CANCEL_ACCOUNT branch.
     */
    public void cancelAccount(){
        UserBean userBean = MySpUtil.getUser(mContext);
        if (userBean == null) {
            return;
        }
        Map<String,Object>map = new HashMap<>();
        map.put("token",userBean.getToken());
        HttpManager.getInstance().PostNew(Constants.CANCEL_ACCOUNT,map,this);
    }

    /**
     * deviceId must be non-null because it is lowercased before it is logged and sent.
     */
    public void qRCodeSharing(String deviceId, String deviceKey){
        UserBean userBean = MySpUtil.getUser(mContext);
        if (userBean == null) {
            return;
        }
        Map map = new HashMap();
        map.put("token",userBean.getToken());
        map.put("device_id",deviceId.toLowerCase());
        map.put("device_key",deviceKey);
        Log.e("二维码扫描","qRCodeSharing: "+deviceId.toLowerCase());
        HttpManager.getInstance().PostNew(Constants.QRCODESHARING,map,this);
    }

    /**
     * The version sent is the installed app's version name read from mContext. It goes together
     * with the package name and the current language.
     */
    public void appUpgradeCheckNEW(String packageName) {
        String version = AppUtil.getAppVersionName(mContext);
        Map<String,String>map = new HashMap<>();
        map.put("package_name",packageName);
        map.put("version",version);
        map.put("lang",LocaleUt.getLanguage(mActivity));
        Log.e("app获取最新版本","app获取最新版本参数    "+map.toString());
        HttpManager.getInstance().GetNew(Constants.GET_THE_LATEST_VERSION,map,this);
    }

    /**
     * Passes null instead of a parameter map. The reply is broadcast from the GETTIME branch.
     */
    public void getTime(){
        HttpManager.getInstance().GetNew(Constants.GETTIME,null,this);
    }

    /**
     * The map is created before the user check, so with no saved user it is simply dropped and no
     * request is sent.
     */
    public void getCcenelist(){
        Map<String,String>map = new HashMap<>();
        UserBean userBean = MySpUtil.getUser(mContext);
        if (userBean == null) {
            return;
        }
        map.put("token",userBean.getToken());
        HttpManager.getInstance().GetNew(Constants.GETSCENELIST,map,this);
    }

    /**
     * Sent as a GET with the coordinates as plain strings, together with the token.
     */
    public void UpdateLongitudeAndLatitude(String lat,String lng){
        Map<String,String>map = new HashMap<>();
        UserBean userBean = MySpUtil.getUser(mContext);
        if (userBean == null) {
            return;
        }
        map.put("token",userBean.getToken());
        map.put("lat",lat);
        map.put("lng",lng);
        HttpManager.getInstance().GetNew(Constants.STRING_UPDATE_LATITUDE_AND_LONGITUDE,map,this);
    }

    /**
     * Needs no saved user. The language comes from the caller rather than from LocaleUt as in the
     * other requests.
     */
    public void UpdateBasicInformation(String imei,String lang,String lat,String lng){
        Map<String,String>map = new HashMap<>();
        map.put("imei",imei);
        map.put("lang",lang);
        map.put("lat",lat);
        map.put("lng",lng);
        map.put("push_device_id","");
        HttpManager.getInstance().GetNew(Constants.UPDATEBASICINFORMATION,map,this);
    }

    //创建群组
    public void createGroup(List<String> deviceIdList,String groupName){
        // deviceIdList goes into the map as a List object, which is why the map is typed
        // Map<String,Object>. How the list is encoded is left to HttpManager.PostNew.
        Map<String,Object>map = new HashMap<>();
        UserBean userBean = MySpUtil.getUser(mContext);
        if (userBean == null) {
            return;
        }
        map.put("token",userBean.getToken());
        map.put("device_ids",deviceIdList);
        map.put("device_group_name",groupName);
        HttpManager.getInstance().PostNew(Constants.CREATE_A_GROUP, map, this);
    }

    //群组详情
    public void groupDetails(String groupId){
        // Token and group id as a GET. Success is broadcast from the GROUP_DETAILS branch.
        Map<String,String>map = new HashMap<>();
        UserBean userBean = MySpUtil.getUser(mContext);
        if (userBean == null) {
            return;
        }
        map.put("token",userBean.getToken());
        map.put("device_group_id",groupId);
        HttpManager.getInstance().GetNew(Constants.GROUP_DETAILS, map, this);
    }

    //删除群组
    public void deleteGroup(String groupId){
        // Token and group id as a POST. Success is broadcast from the DELETE_GROUP branch.
        Map<String,Object>map = new HashMap<>();
        UserBean userBean = MySpUtil.getUser(mContext);
        if (userBean == null) {
            return;
        }
        map.put("token",userBean.getToken());
        map.put("device_group_id",groupId);
        HttpManager.getInstance().PostNew(Constants.DELETE_GROUP, map, this);
    }

    /**
     * HttpManager calls this for every completed request made with this callback. Most events
     * carry the same four-entry map, so listeners read retCode, retDesc, reqUrl and infoJsonObject
     * from it.
     */
    @Override
    public void onResponse(String reqUrl, String retcode, String retDesc, JSONObject infoJsonObject) {
        MyLogUtil.e(MyLogUtil.APP, "=== ================================================ HttpDelegate ================================================");
        MyLogUtil.e(MyLogUtil.APP, "ReqUrl= " + reqUrl + "\n   Code= " + retcode + ", des= " + retDesc + "\n   info= " + JSONObject.toJSONString(infoJsonObject));

        HashMap map = new HashMap();
        map.put("retCode", retcode);
        map.put("retDesc", retDesc);
        map.put("reqUrl", reqUrl);
        map.put("infoJsonObject", infoJsonObject);

        // retcode must be non-null because equals is called on it, and only "1" counts as success.
        // Routing uses contains on the full URL and the first matching branch wins. The order of
        // this chain therefore matters whenever one endpoint constant is part of another URL; for
        // instance, DEVICE_UN_BIND is tested before DEVICE_BIND.
        if (retcode.equals("1")) {
            if (reqUrl.contains(Constants.URL_GET_PRODUCT_LIST)) {
                // Saves the whole info object as text under file "Map", key "Model_map", replacing
                // any earlier list.
                MySpUtil.putString(GlobalApplication.getContext(), "Map", "Model_map", JSONObject.toJSONString(infoJsonObject));
                BulbEvent.sendEvent(new BaseEventModel(2097152, 0));
            } else if (reqUrl.contains(Constants.GET_SUPPORT_PID_LIST)) {
                // A success without an info object returns early, leaving the saved pids and
                // Globals.SuportDevPids unchanged.
                if(infoJsonObject == null)return;
                String pids = infoJsonObject.getString("list");
                MySpUtil.putString(GlobalApplication.getContext(), "Support_pids", pids);
                // Parses the same string that was just saved, so the global list and preferences
                // agree after this line.
                Globals.SuportDevPids = JSON.parseArray(pids, String.class);
                MyLogUtil.e(MyLogUtil.Bt, "== 【HttpDelegate】 ==> 支持的PID全部 Pids= " + pids);
                //-----------------device and room--------------------
            } else if (reqUrl.contains(Constants.EQUIPMENT_LIST)) {
                BulbEvent.sendEvent(new BaseEventModel(2097154, map));
            } else if (reqUrl.contains(Constants.ROOM_LIST)) {
                BulbEvent.sendEvent(new BaseEventModel(2097153, map));
            } else if (reqUrl.contains(Constants.ROOM_EDIT)){
                BulbEvent.sendEvent(new BaseEventModel(2162688, map));
            } else if (reqUrl.contains(Constants.ROOM_REMOVE)){
                BulbEvent.sendEvent(new BaseEventModel(2162690, map));
            } else if(reqUrl.contains(Constants.ROOM_ADD)){
                BulbEvent.sendEvent(new BaseEventModel(2162689, map));
            } else if (reqUrl.contains(Constants.DEVICE_EDIT)) {
                BulbEvent.sendEvent(new BaseEventModel(2228224, map));
            } else if (reqUrl.contains(Constants.DEVICE_UN_BIND)) {
                BulbEvent.sendEvent(new BaseEventModel(2228226, map));
            } else if (reqUrl.contains(Constants.DEVICE_BIND)) {
                BulbEvent.sendEvent(new BaseEventModel(2228225, map));
            } else if (reqUrl.contains(Constants.GET_DEV_INFO)) {
                BulbEvent.sendEvent(new BaseEventModel(2228227, map));
            } else if (reqUrl.contains(Constants.GET_DEV_MODE_INFO)) {
                // Sends no event; this reply only reaches preferences.
                ReFreshSupportDevMode(infoJsonObject);
                //------------------ user ------------------
            } else if (reqUrl.contains(Constants.UPLOAD_PERSONAL_INFORMATION)) {
                BulbEvent.sendEvent(new BaseEventModel(2293761, map));
            }else if(reqUrl.contains(Constants.USER_INFORMATION)){
                BulbEvent.sendEvent(new BaseEventModel(2293762, map));
            }else if(reqUrl.contains(Constants.UPDATED_VERSION)){
                BulbEvent.sendEvent(new BaseEventModel(2359297, map));
            } else if (reqUrl.contains(Constants.CANCEL_ACCOUNT)){
                BulbEvent.sendEvent(new BaseEventModel(2293763, map));
            }else if (reqUrl.contains(Constants.QRCODESHARING)){
                BulbEvent.sendEvent(new BaseEventModel(2424833,map));
            }
            //  ------------------------  firmware ---------------------
            else if (reqUrl.contains(Constants.GET_FIRMWARE_VER_INFO)) {
                BulbEvent.sendEvent(new BaseEventModel(3145728, map));
            } else if (reqUrl.contains(Constants.POST_FIRMWARE_UPGRADE_RESULT)) {
                BulbEvent.sendEvent(new BaseEventModel(3145729, map));
            } else if(reqUrl.contains(Constants.GET_THE_LATEST_VERSION)){
                BulbEvent.sendEvent(new BaseEventModel(2359298, map));
            } else if(reqUrl.contains(Constants.GETTIME)){
                BulbEvent.sendEvent(new BaseEventModel(16385, map));
            }else if(reqUrl.contains(Constants.GETSERVERADDRESS)){
                BulbEvent.sendEvent(new BaseEventModel(20481, map));
            }else if(reqUrl.contains(Constants.GETSCENELIST)){
                BulbEvent.sendEvent(new BaseEventModel(24577, map));
            }else if (reqUrl.contains(Constants.STRING_UPDATE_LATITUDE_AND_LONGITUDE)){
                BulbEvent.sendEvent(new BaseEventModel(28673, map));
            }else if (reqUrl.contains(Constants.UPDATEBASICINFORMATION)){
                BulbEvent.sendEvent(new BaseEventModel(2293764, map));
            }else if (reqUrl.contains(Constants.CREATE_A_GROUP)){
                BulbEvent.sendEvent(new BaseEventModel(32769, map));
            }else if (reqUrl.contains(Constants.GROUP_DETAILS)){
                BulbEvent.sendEvent(new BaseEventModel(32770, map));
            }else if (reqUrl.contains(Constants.DELETE_GROUP)){
                BulbEvent.sendEvent(new BaseEventModel(32771, map));
            }
        } else if (retcode.equals("9")) {
            // Code "9" sends one event with a null payload whatever URL was requested, so its
            // listener cannot tell which call produced it.
            BulbEvent.sendEvent(new BaseEventModel(2293765, null));
        } else {
            // For any other code, retDesc is toasted only for the URL_GET_CODE and URL_GET_OPEN_ID
            // requests. A generic failure toast is shown only for an unbind while in the
            // foreground. Every other failed request ends here with no event and no toast.
            if (reqUrl.contains(Constants.URL_GET_CODE) || reqUrl.contains(Constants.URL_GET_OPEN_ID)) {
                ToastUtils.showToastNew(mActivity, retDesc, 0);
            } else if (reqUrl.contains(Constants.DEVICE_UN_BIND)) {
                if (isForeground(mActivity)) {
                    ToastUtil.showToastInThread(mActivity, R.string.action_failed);
                }
            }
        }
    }

    @Override
    public void onFailure(String reqUrl, IOException e) {
        // On a transport failure nothing is broadcast, so a listener waiting for an event gets
        // none. A toast appears only when the app is in the foreground and the main activity's top
        // fragment is neither "Hotspot" nor "Configure".
        MainActivity mainActivity = GlobalApplication.getMainActivity();
        if (isForeground(mActivity) && !mainActivity.isFragmentTop("Hotspot") && !mainActivity.isFragmentTop("Configure")) {
            ToastUtil.showToastInThread(mActivity, R.string.action_failed);
        }
    }

    /**
     * Copies the dev mode reply into a DevMode. "dpid" is parsed as a list of Integer ids, "mpass"
     * as a list of AppletPanel, and "icon" fills mDevModeIcon. A missing key gives a null field,
     * because fastjson's getString returns null for it. The finished object is saved through
     * MySpUtil.SaveDevMode.
     */
    private void ReFreshSupportDevMode(JSONObject infoJsonObject) {
        DevMode mode = new DevMode();
        mode.mProductId = infoJsonObject.getString("device_product_id");
        mode.mProductType = infoJsonObject.getString("network");
        mode.mDevTypeId = infoJsonObject.getString("device_type_code");
        mode.mDevTypeName = infoJsonObject.getString("device_type_name");
        mode.mDevTypeIcon = infoJsonObject.getString("device_type_icon");
        mode.mDevModeId = infoJsonObject.getString("device_model_code");
        mode.mDevModeName = infoJsonObject.getString("device_model_name");
        mode.mDevModeIcon = infoJsonObject.getString("icon");
        mode.mSuportDpIds = JSON.parseArray(infoJsonObject.getString("dpid"), Integer.class);
        mode.mPaasList = JSON.parseArray(infoJsonObject.getString("mpass"), AppletPanel.class);
        mode.mVersion = infoJsonObject.getString("version");
        mode.mDownloadUrl = infoJsonObject.getString("download_url");
        mode.mProtocol = infoJsonObject.getString("device_protocol");

        MySpUtil.SaveDevMode(GlobalApplication.getContext(), mode);
        MyLogUtil.e(MyLogUtil.Bt, "=== 【SupportProduct_Map】:更新DevMode, Pid= " + mode.mProductId);
    }

    /**
     * Returns true when a running process with this app's package name has IMPORTANCE_FOREGROUND,
     * and false for a null context. Callers here pass mActivity, so the check uses the activity
     * captured at construction.
     */
    public boolean isForeground(Context context) {
        if (context != null)
        {
            List<ActivityManager.RunningAppProcessInfo> appProcessInfos = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : appProcessInfos) {
                if (info.processName.equals(context.getPackageName()) && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
