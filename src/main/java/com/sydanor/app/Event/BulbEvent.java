/*
 * Defines integer event codes and static helpers that pack device, room, OTA and scan data into a
 * BaseEventModel and post it on the default greenrobot EventBus. The codes are grouped by hex
 * prefix, and each helper picks one code and builds its payload, usually a HashMap with fixed
 * string keys. Every helper ends in sendEvent or sendStickyEvent, so all events travel on the one
 * default bus. A receiver must call register before posting starts and unregister when it is done,
 * as the Javadoc on SendOTAStateMsg advises. Only sticky events reach objects that register after
 * the post.
 */
package com.sydanor.app.Event;

import com.sydanor.app.Global.Globals;
import com.sydanor.app.Utils.MyLogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BulbEvent {

    /**
     * Discovery and firmware codes use the 0x3000xx range. BLE_DISCONNECTION further down also
     * takes 0x300004 from this range, so a new code here must not reuse it.
     */
    public static final int WIFI_BLE_DISCORVE = 0x300000;
    public static final int WIFI_BLE_DISCORVE_NEW = 0x300001;
    public static final int GET_FIRMWARE_INFO = 0x300005;


    public static final int NOTIFY_NEW_DEV_FOUND = 0x300002;
    public static final int MY_DEVICE = 0x300003;

    /**
     * The 0x2000xx list codes. sendRealTimeEvent also posts under GET_PRODUCT_LIST, so any handler
     * for this code receives both kinds of payload.
     */
    public static final int GET_PRODUCT_LIST = 0x200000;
    public static final int GET_ROOM_LIST = 0x200001;
    public static final int GET_DEVICE_LIST = 0x200002;


    //设备最新开关状态
    public static final int DEVICE_NEW_POWER_STATE = 0x1000;
    //扫描到的设备信息
    public static final int BT_SCANNED_DEV_INFO = 0x09000;

    //设备状态改变
    public static final int DEVICE_STATE_CHANGED = 0x1001;

    /**
     * Each of these single codes has its own leading hex digit (0x4001 to 0x7001), so none of them
     * collides with the device codes at 0x1000–0x1012.
     */
    public static final int STRING_UPDATE_LATITUDE_AND_LONGITUDE = 0x7001;//经纬度
    public static final int GETTIME = 0x4001;//获取时间
    public static final int GETSERVERADDRESS = 0x5001;//获取服务器地址
    public static final int GETSCENELIST = 0x6001;//获取场景列表

    /**
     * 设备列表加载完成
     */
    public static final int LOAD_ALL_DEVICE_OVER = 0x1002;

    /**
     * 加载房间列表完成
     */
    public static final int LOAD_ROOM_LIST_OVER = 0x1010;

    /**
     * 加载房间的设备列表完成
     */
    public static final int LOAD_ROOM_DEV_LIST_OVER = 0x1011;

    public static final int LOAD_ROOM_DEV_SIZE_OVER = 0x1012;

    /**
     * 创建分组
     */
    public static final int CREATE_A_GROUP = 0x8001;

    /**
     * 分组详情
     */
    public static final int GROUP_DETAILS = 0x8002;

    /**
     * 删除分组
     */
    public static final int DELETE_GROUP = 0x8003;

    /**
     * 最新版本更新
     */
    public static final int UPDATED_VERSION = 0x240001;

    /**
     * Account codes in the 0x23xxxx range are not declared in numeric order (0x230002 comes before
     * 0x230001), so check the whole group for a free value before adding one.
     */
    public static final int USER_INFORMATION = 0x230002;
    public static final int UPDATEBASICINFORMATION = 0x230004;
    public static final int LOGINBEOVERDUE = 0x230005;
    public static final int CANCEL_ACCOUNT = 0x230003;
    public static final int QRCODESHARING = 0x250001;
    public static final int UPLOAD_PERSONAL_INFORMATION = 0x230001;


    /**
     * Room edits use 0x21xxxx and device edits use 0x22xxxx. GET_THE_LATEST_VERSION is 0x240002,
     * which places it in the same range as UPDATED_VERSION.
     */
    public static final int ROOM_EDIT = 0x210000;
    public static final int ROOM_ADD = 0x210001;
    public static final int ROOM_REMOVE = 0x210002;
    public static final int GET_THE_LATEST_VERSION = 0x240002;
    public static final int DEVICE_EDIT = 0x220000;
    public static final int DEVICE_BIND = 0x220001;
    public static final int DEVICE_UN_BIND = 0x220002;
    public static final int DEVICE_INFO = 0x220003;


    public static final int FIRMWARE_VER_PRO = 0x3001;
    public static final int FIRMWARE_STATE_MSG = 0x3002;


    public  static  final  int  BLE_DISCONNECTION =  0x300004;




    /**
     * 建议 接受事件的地方 ，必须要在生命周期里 register  , unregister。
     * 更新ota状态信息
     */
    public static void SendOTAStateMsg(String msg, int timeoutInSec) {
        // Receivers read the keys "timeout_interval" (a number of seconds) and "ota_state_msg".
        // The event is posted under FIRMWARE_STATE_MSG, not FIRMWARE_VER_PRO.
        Map<String, Object> info = new HashMap<>();
        info.put("timeout_interval", timeoutInSec);
        info.put("ota_state_msg", msg);
        sendEvent(new BaseEventModel<>(FIRMWARE_STATE_MSG, info));
    }

    public static void SendScannedDev(String devInfo) {
        // When Globals.ShowScanDev is false, scan results are dropped without any event being
        // posted.
        if (!Globals.ShowScanDev)
            return;
        sendEvent(new BaseEventModel<>(BT_SCANNED_DEV_INFO, devInfo));
    }



    /**
     * 设备上电后最新的开关状态上报
     */
    public static void SendDeviceNewTurnOnState(String devId, boolean isTurnOn) {
        MyLogUtil.e(MyLogUtil.APP, "=== ==================【设备开关状态已改变】================= ");
        Map<String, Object> info = new HashMap<>();
        info.put("device_id", devId);
        // The boolean becomes 1 or 0 under the key "trun_on". SendDeviceStateChanged uses the same
        // key and values, so one handler can read both events.
        info.put("trun_on", isTurnOn ? 1 : 0);
        sendEvent(new BaseEventModel<>(DEVICE_NEW_POWER_STATE, info));
    }


    /**
     * 设备开关状态改变
     */
    public static void SendDeviceStateChanged(String devId, String devName, int pwr_state, int online_state) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("device_id", devId);
        info.put("device_name", devName);
        // pwr_state and online_state are stored exactly as passed, with no range check; callers
        // are expected to pass 1 or 0.
        info.put("trun_on", pwr_state);//开灯 --1，关灯 --0
        info.put("on_line", online_state);// 在线----1,离线 --0
        sendEvent(new BaseEventModel<>(DEVICE_STATE_CHANGED, info));
    }


    /**
     * 加载房间设备数据结果
     *
     * @param resCode
     * @param roomId
     */
    public static void SendLoadRoomDeviceResult(int resCode, String roomId, String roomName, List<String> devIds) {
        HashMap<String, Object> info = new HashMap<>();
        // The keys here carry a "Key_" prefix. They differ from the lower-case keys of the device
        // events, so a receiver must match these exact strings.
        info.put("Key_res_code", resCode);
        info.put("Key_room_id", roomId);
        info.put("Key_room_name", roomName);
        info.put("Key_room_device", devIds);
        sendEvent(new BaseEventModel<>(LOAD_ROOM_DEV_LIST_OVER, info));
    }


    /**
     * 加载房间列表结果
     *
     * @param resCode
     */
    public static void SendLoadRoomListResult(int resCode) {
        // Unlike the other helpers, the payload here is the bare Integer result code, not a map.
        sendEvent(new BaseEventModel<>(LOAD_ROOM_LIST_OVER, resCode));
    }




    public static void sendRealTimeEvent(String key, boolean val) {
        HashMap<String, Object> hashMap = new HashMap<>();
        // The key is lower-cased, so "Power" and "power" both arrive as "power". The map always
        // holds exactly one entry.
        hashMap.put(key.toLowerCase(), val);
        BulbEvent.sendEvent(new BaseEventModel<>(GET_PRODUCT_LIST, hashMap));
    }






    public static void sendEvent(BaseEventModel model) {
        // A plain post reaches only the subscribers registered at that moment; nothing is kept for
        // later.
        EventBus.getDefault().post(model);
    }

    public static void sendStickyEvent(BaseEventModel model) {
        // EventBus stores one sticky event per event class. Every event here is a BaseEventModel,
        // so a sticky post replaces any earlier sticky model, whatever its code.
        EventBus.getDefault().postSticky(model);
    }

    public static void register(Object o) {
        // EventBus throws if the same object is registered twice, so the isRegistered check makes
        // repeated calls from lifecycle methods harmless.
        if (!EventBus.getDefault().isRegistered(o))
            EventBus.getDefault().register(o);
    }

    public static void unregister(Object o) {
        // The guard makes this method do nothing for an object that was never registered or is
        // already unregistered.
        if (EventBus.getDefault().isRegistered(o))
            EventBus.getDefault().unregister(o);
    }


}
