/*
 * Keeps the app's in-memory device registry: a list of devices bound to the account, a list of
 * shared devices, a BLE device map, an address-to-id map and a list of ids exempt from heartbeat
 * checks, all reached through one lazily created instance. The create methods turn BaseDevInfo
 * records into Device objects, reusing an existing entry with the same id instead of adding a
 * duplicate. Lookups, room, mesh and subscription queries read the two lists, and several search
 * bound devices before shared ones. SaveDevPowerState snapshots each device's on/off and online
 * state by id so the Rsset methods can copy it onto device objects afterwards.
 */
package com.sydanor.app.Device;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.sydanor.app.Base.BleDelegate;
import com.sydanor.app.Bean.DevSimpleState;
import com.sydanor.app.Bean.Device;
import com.sydanor.app.Bean.New.BaseDevInfo;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.R;
import com.sydanor.app.Service.BLE.HeartbeatManager;
import com.sydanor.app.Utils.MapUtils;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceManager {

    /**
     * Volatile so a thread that sees a non-null instance also sees it fully built; the collections
     * below are static, so every caller shares them.
     */
    private static volatile DeviceManager instance;

    // 跳过心跳检测的设备ID列表
    private static List<String> mSkipHeartTest = new ArrayList<>();

    // 地址->DevId映射关系的Map
    private static Map<String, String> mAddrToDevIdMap = new HashMap<>();

    // BLE 设备
    private static Map<String, BaseDevice> bleDevMap = new HashMap<>();

    // 分享设备
    private static ArrayList<BaseDevice> shareDevList = new ArrayList();

    // 账户所有设备，各种设备已Device存储
    private static ArrayList<BaseDevice> deviceList = new ArrayList<>();
    // 存储设备各种状态
    private Map<String, DevSimpleState> mDevPowerStateMap = new HashMap<>();

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public synchronized static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (HeartbeatManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    // 从跳过心跳检测列表中删除设备ID
    public void removeDevIdForHeartTest(String DevId) {
        // A null id is ignored; ids are lower-cased, so removing "AB12" also removes a stored
        // "ab12".
        if (null == DevId) return;
        String DevIdLower = DevId.toLowerCase();
        mSkipHeartTest.remove(DevIdLower);
    }

    // 添加设备ID到跳过心跳检测列表
    public void addDevIdForHeartTest(String DevId) {
        if (null == DevId) return;
        String DevIdLower = DevId.toLowerCase();
        // The contains check keeps each lower-cased id in the list at most once.
        if (mSkipHeartTest.contains(DevIdLower)) {
            return;
        }
        mSkipHeartTest.add(DevIdLower);
    }

    // 设置设备在线状态
    public boolean setDevOnline(String devId, boolean online) {
        boolean bSuc = false;
        BaseDevice dev;
        // A null or empty id returns false without a lookup or an event.
        if (devId == null || "".equals(devId)) {    // 判空
            return false;
        }

        // Bound devices are searched first, so if an id is in both lists only the bound entry is
        // updated.
        dev = getDeviceById(devId);
        if (dev == null)
            dev = getShareDevById(devId);

        if (dev != null) {
            dev.IsOnline();
            dev.SetOnline(online);

            // The event carries 1 when the device goes online and 0 when it goes offline.
            if (online == true) {
                // 设备上线时,更新界面
                BulbEvent.SendDeviceStateChanged(devId, null, -1, 1);
                MyLogUtil.e("cjf2", "===【设备状态】-------> 重新上线:  DevId= " + devId);

            } else {
                BulbEvent.SendDeviceStateChanged(devId, null, -1, 0);
                MyLogUtil.e("cjf2", "===【设备状态】-------> 设置离线:  DevId= " + devId);
            }

            // True means the device was found and set, whether or not its state actually changed.
            return true;
        }
        return bSuc;
    }

    // 重置地址->DevId Map
    public void resetAddrToDevIdMap() {
        mAddrToDevIdMap.clear();
    }

    // 添加设置地址->DevId Map 内容
    public void putAddrToDevIdItem(String addrString, String devId) {
        MapUtils.Put(mAddrToDevIdMap, addrString, devId);
    }

    // 获取地址->DevId Map 内容
    public String getDevIdByAddress(String address) {
        return (String) MapUtils.Get(mAddrToDevIdMap, address);
    }

    // 获取BLE设备
    public static BaseDevice getBleBaseDevById(String devId) {
        // The key is the exact devId string, unlike the case-insensitive list lookups; an absent
        // id gives null.
        return bleDevMap.get(devId);
    }

    // 设置BLE设备到Map
    public static void putBleDevToMap(String devId, BaseDevice baseDev) {
        bleDevMap.put(devId, baseDev);
    }



    // ************************** 保存所有设备电流状态 ******************************
    public void SaveDevPowerState() {
        // Clearing first means ids no longer in either list leave no stale snapshot.
        mDevPowerStateMap.clear();

        // Bound devices come first and shared ones after, so if an id is in both, the shared
        // entry's state is written last and wins.
        List<BaseDevice> allDevList = new ArrayList<>(deviceList);
        allDevList.addAll(shareDevList);

        int len = allDevList.size();
        for (int i = 0; i < len; i++) {
            if (allDevList.get(i) == null || allDevList.get(i).getDeviceId() == null) {
                continue;
            }
            String devId = allDevList.get(i).getDeviceId();
            // The cast requires every entry to be a Device, as createDevice0 and
            // createGroupDevice0 produce; any other BaseDevice subtype would throw
            // ClassCastException here.
            int turnOn = ((Device) allDevList.get(i)).getTurnOn();
            boolean online = allDevList.get(i).IsOnline();
            DevSimpleState state = new DevSimpleState(turnOn, online);
            mDevPowerStateMap.put(devId, state);
        }
    }

    /**
     * Copies the saved on/off state onto dev; a device with no snapshot is left unchanged. dev and
     * its product type must be non-null.
     */
    public void RssetDevPowerStateById(BaseDevice dev) {
        String devId = dev.getDeviceId();
        String pid = dev.getProductType();

        if (mDevPowerStateMap.containsKey(devId) == false) {
            return;
        }
        DevSimpleState state = mDevPowerStateMap.get(devId);
        dev.setTurnOn(state.mTurnOn);
        // 01设备 恢复在线状态，其余设备不恢复
        if (pid.equals("01")) {
            dev.SetOnline(state.mOnline);
        }
    }

    /**
     * Behaves like RssetDevPowerStateById, still keyed by the device id rather than the group id.
     */
    public void RssetGroupDevPowerStateById(BaseDevice dev) {
        String devId = dev.getDeviceId();
        String pid = dev.getProductType();

        if (mDevPowerStateMap.containsKey(devId) == false) {
            return;
        } else {
            DevSimpleState state = mDevPowerStateMap.get(devId);
            dev.setTurnOn(state.mTurnOn);
            // 01设备 恢复在线状态，其余设备不恢复
            if (pid.equals("01")) {
                dev.SetOnline(state.mOnline);
            }
        }
    }

    /**
     * Appends with no duplicate check; createShareDevice is the path that avoids adding the same
     * id twice.
     */
    public synchronized void addShareDev(BaseDevice dev) {
        shareDevList.add(dev);
    }

    public synchronized boolean removeShareDev(BaseDevice dev) {
        return shareDevList.remove(dev);
    }

    /**
     * Returns the live list, so changes made by the caller alter the registry directly and bypass
     * the synchronized methods.
     */
    public ArrayList<BaseDevice> getShareDevList() {
        return shareDevList;
    }

    /**
     * Matching uses equals; the bound list is checked first, so a device present in both is
     * removed only from the bound list.
     */
    public synchronized boolean removeDevice(BaseDevice dev) {
        if (deviceList.contains(dev)) {
            return removeBindDev(dev);
        } else if (shareDevList.contains(dev)) {
            return removeShareDev(dev);
        } else
            return false;
    }

    /**
     * Empties both lists but leaves the BLE map, the address map, the heartbeat-skip list and the
     * power snapshot as they are.
     */
    public synchronized void clearDeviceList() {
        deviceList.clear();
        shareDevList.clear();
    }

    /**
     * Appends with no duplicate check; createDevice and createGroupDevice check for an existing id
     * first.
     */
    public synchronized void addDevice(BaseDevice dev) {
        deviceList.add(dev);
    }

    public synchronized boolean removeBindDev(BaseDevice dev) {
        return deviceList.remove(dev);
    }

    /**
     * Removes by position in the bound list only; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public synchronized BaseDevice removeDeviceByIndex(int index) {
        return deviceList.remove(index);
    }





    /**
     * Builds a new list on each call, bound devices then shared, so changing it leaves the
     * registry alone, though its elements are the same device objects.
     */
    public List<BaseDevice> getAllDeviceList() {
        List<BaseDevice> allDevList = new ArrayList<>(deviceList);
        allDevList.addAll(shareDevList);

        return allDevList;
    }

    /**
     * Whether the ids are also logged depends on Globals.LogMore.
     */
    public ArrayList<BaseDevice> getDeviceList() {
        return getDeviceList(Globals.LogMore);
    }

    public ArrayList<BaseDevice> getDeviceList(boolean bPrint) {
        if (bPrint) {
            MyLogUtil.e(MyLogUtil.APP, printDeviceListId());
        }

        // Returns the live bound list, not a copy.
        return deviceList;
    }

    /**
     * Collects ids of devices whose product type is "00" or "02" from both lists, skipping entries
     * with a null device, id or type. An id present in both lists appears twice.
     */
    public List<String> getAllNeedSubscribeDevIds() {
        List<String> needSubsList = new ArrayList<>();
        int len = deviceList.size();
        for (int i = 0; i < len; i++) {
            if (deviceList.get(i) == null || deviceList.get(i).getDeviceId() == null
                    || deviceList.get(i).getProductType() == null) {
                continue;
            }

            String pid = deviceList.get(i).getProductType();
            if (pid.equals("00")
                    || pid.equals("02")) {
                needSubsList.add(deviceList.get(i).getDeviceId());
            }
        }

        len = shareDevList.size();
        for (int i = 0; i < len; i++) {
            if (shareDevList.get(i) == null || shareDevList.get(i).getDeviceId() == null
                    || shareDevList.get(i).getProductType() == null) {
                continue;
            }

            String pid = shareDevList.get(i).getProductType();
            if (pid.equals("00")
                    || pid.equals("02")) {
                needSubsList.add(shareDevList.get(i).getDeviceId());
            }
        }

        return needSubsList;
    }

    /** 在线设备排在前面 */
    private class SortByDeviceState implements Comparator {
        /**
         * Online maps to "0" and offline to "1", so online devices sort first: online against
         * offline gives "0".compareTo("1") = -1. Collections.sort is stable, so devices with the
         * same state keep their order, and a null entry compares equal to anything.
         */
        @Override
        public int compare(Object o1, Object o2) {
            BaseDevice dev1 = (BaseDevice) o1;
            BaseDevice dev2 = (BaseDevice) o2;

            if (dev1 == null || dev2 == null) {
                return 0;
            } else {
                String devState1 = "";
                String devState2 = "";

                if (dev1.IsOnline()) {
                    devState1 = "0";
                } else {
                    devState1 = "1";
                }

                if (dev2.IsOnline()) {
                    devState2 = "0";
                } else {
                    devState2 = "1";
                }

                return devState1.compareTo(devState2);
            }
        }
    }

    /**
     * On the main thread it returns a Handler bound to the main looper; on any other thread it
     * starts a new HandlerThread on every call and binds the Handler to that thread's looper.
     */
    private Handler getHandler() {
        Handler handler;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handler = new Handler();
        } else {
            HandlerThread handlerThread = new HandlerThread("SubThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    /**
     * Returns null only when the device id is null; otherwise it always builds a Device, whatever
     * the product type.
     */
    public BaseDevice createDevice0(BaseDevInfo devInfo) {
        if (devInfo.mDeviceId == null) {
            return null;
        }

        // 全部按照设备处理
        BaseDevice dev = new Device(devInfo);

        // 如果是蓝牙设备，利用缓存中的蓝牙设备的连接状态
        if ("01".equals(devInfo.getProductType())) {
            // The BleDelegate cache is keyed by device id; on a miss the device is returned with
            // no BleDevice attached.
            BleDevice bleDevice = BleDelegate.getInstance().getBleDevice(devInfo.mDeviceId);
            MyLogUtil.e(MyLogUtil.APP,
                    "=== 从缓存中获取 BLE设备 ==>" + (bleDevice != null ? "成功" : "失败") + ", DevId= " + devInfo.mDeviceId);
            if (bleDevice != null) {
                dev.setBleDevice(bleDevice);
            }
        }

        return dev;
    }

    /**
     * Keyed by group id: a null group id returns null even when a device id is set, and the BLE
     * cache lookup uses the group id while the log line shows the device id.
     */
    public BaseDevice createGroupDevice0(BaseDevInfo devInfo) {
        if (devInfo.device_group_id == null) {
            return null;
        }

        // 全部按照设备处理
        BaseDevice dev = new Device(devInfo);

        // 如果是蓝牙设备，利用缓存中的蓝牙设备的连接状态
        if ("01".equals(devInfo.getProductType())) {
            BleDevice bleDevice = BleDelegate.getInstance().getBleDevice(devInfo.device_group_id);
            MyLogUtil.e(MyLogUtil.APP,
                    "=== 从缓存中获取 BLE设备 ==>" + (bleDevice != null ? "成功" : "失败") + ", DevId= " + devInfo.mDeviceId);
            if (bleDevice != null) {
                dev.setBleDevice(bleDevice);
            }
        }
        return dev;
    }

    /**
     * If a bound device with the same id exists, its name is refreshed and that same object is
     * returned; otherwise a new Device is built, appended to the bound list and given the stored
     * user.
     */
    public synchronized BaseDevice createDevice(BaseDevInfo devInfo) {
        final Context appContext = GlobalApplication.getContext();
        UserBean userBean = MySpUtil.getUser(appContext);

        // Ensures the search loop below always has a list to walk.
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }

        // 过滤重复设备
        for (int i = 0; i < deviceList.size(); i++) {
            BaseDevice device = deviceList.get(i);
            // Matching here is case-sensitive, so an existing "AB12" is not reused for "ab12",
            // although getDeviceById would find it.
            if (device != null && device.getDeviceId() != null
                    && TextUtils.equals(device.getDeviceId(), devInfo.mDeviceId)) {
                device.SetDeviceName(devInfo.mDeviceName);

                // The user is filled in only when missing, so an existing owner is kept.
                if (device.getUsr() == null) {
                    device.setUsr(userBean);
                }

                return device;
            }
        }

        // createDevice0 returns null only for a null device id, which is then logged as
        // unsupported and returns null.
        BaseDevice dev = createDevice0(devInfo);
        if (dev != null) {
            addDevice(dev);
            if (dev.getUsr() == null) {
                dev.setUsr(userBean);
            }

            return dev;
        } else {
            String errMsg = appContext.getString(R.string.un_supported_device) + "\n" + devInfo.mDeviceId;

            MyLogUtil.e(MyLogUtil.APP,errMsg);

            return null;
        }
    }

    /**
     * Reuses a bound entry whose group id equals devInfo.device_group_id, refreshing its name from
     * the group name and filling a missing user; otherwise it builds a group Device and appends it
     * to the bound list.
     */
    public synchronized BaseDevice createGroupDevice(BaseDevInfo devInfo) {
        final Context appContext = GlobalApplication.getContext();
        UserBean userBean = MySpUtil.getUser(appContext);

        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }

        // 过滤重复设备
        for (int j = 0; j < deviceList.size(); j++) {
            BaseDevice device = deviceList.get(j);
            // Entries with a null device id are skipped even if they carry a group id.
            if (device == null || device.getDeviceId() == null) continue;

            // This loop runs at least once even when devInfo.device is empty, so an existing entry
            // with the same group id is always found and reused.
            for (int i = 0; i < Math.max(1, devInfo.device.size()); i++) {
                if (devInfo.device_group_id != null && TextUtils.equals(device.getdeviceGroupId(), devInfo.device_group_id)) {
                    device.SetDeviceName(devInfo.device_group_name);
                    if (device.getUsr() == null) {
                        device.setUsr(userBean);
                    }

                    return device;
                }
            }
        }



        Log.e("群组设备列表", "createGroupDevice: 222222222222222      " + null);
        // New group devices go into the same bound list as ordinary devices, so getDeviceById and
        // the room and mesh queries see them too.
        BaseDevice dev = createGroupDevice0(devInfo);
        if (dev != null) {
            addDevice(dev);
            if (dev.getUsr() == null) {
                dev.setUsr(userBean);
            }
            return dev;
        } else {
            String errMsg = appContext.getString(R.string.un_supported_device) + "\n" + devInfo.mDeviceId;
            MyLogUtil.e(MyLogUtil.APP, errMsg);
            return null;
        }
    }

    /**
     * Same flow as createDevice, but duplicates are checked against the shared list and new
     * devices are appended to it.
     */
    public synchronized BaseDevice createShareDevice(BaseDevInfo devInfo) {
        final Context appContext = GlobalApplication.getContext();
        UserBean userBean = MySpUtil.getUser(appContext);

        if (shareDevList == null) {
            shareDevList = new ArrayList<>();
        }

        // 过滤重复设备
        for (int i = 0; i < shareDevList.size(); i++) {
            BaseDevice device = shareDevList.get(i);
            if (device != null && device.getDeviceId() != null
                    && TextUtils.equals(device.getDeviceId(), devInfo.mDeviceId)) {
                device.SetDeviceName(devInfo.mDeviceName);

                if (device.getUsr() == null) {
                    device.setUsr(userBean);
                }

                return device;
            }
        }

        // Built by createDevice0, so the shared device is keyed by its device id, and a type "01"
        // device picks up any cached BleDevice.
        BaseDevice dev = createDevice0(devInfo);
        if (dev != null) {
            addShareDev(dev);
            if (dev.getUsr() == null) {
                dev.setUsr(userBean);
            }
            return dev;
        } else {
            String errMsg = appContext.getString(R.string.un_supported_device) + "\n" + devInfo.mDeviceId;
            MyLogUtil.e(MyLogUtil.APP, errMsg);
            return null;
        }
    }

    /**
     * Compares getProductId, not the getProductType used elsewhere, and returns the first matching
     * bound device; entries with a null device id are skipped.
     */
    public BaseDevice getDeviceByPid(String pid) {
        if (pid == null || pid.equals("")) {
            return null;
        }
        for (int i = 0; i < deviceList.size(); i++) {
            BaseDevice dev = deviceList.get(i);
            if (dev != null && dev.getDeviceId() != null
                    && TextUtils.equals(dev.getProductId(), pid))
                return dev;
        }
        return null;
    }

    /**
     * Case-insensitive: "ab12" finds a stored "AB12". Only the bound list is searched, and the
     * first match is returned.
     */
    public BaseDevice getDeviceById(String devId) {
        if (devId == null || devId.equals("")) {
            return null;
        }
        int len = deviceList.size();
        for (int i = 0; i < len; i++) {
            BaseDevice dev = deviceList.get(i);
            if (dev != null && dev.getDeviceId() != null
                    && TextUtils.equals(dev.getDeviceId().toLowerCase(), devId.toLowerCase()))
                return dev;
        }
        return null;
    }
    /**
     * Same search as getDeviceById but on the group id, so only group entries with a non-null
     * group id can match.
     */
    public BaseDevice getGroupDeviceById(String devId) {
        if (devId == null || devId.equals("")) {
            return null;
        }
        int len = deviceList.size();
        for (int i = 0; i < len; i++) {
            BaseDevice dev = deviceList.get(i);
            if (dev != null && dev.getdeviceGroupId() != null
                    && TextUtils.equals(dev.getdeviceGroupId().toLowerCase(), devId.toLowerCase()))
                return dev;
        }
        return null;
    }


    /**
     * Searches only the shared list, case-insensitively, returning the first match.
     */
    public BaseDevice getShareDevById(String devId) {
        if (devId == null || devId.equals("")) {
            return null;
        }
        int len = shareDevList.size();
        for (int i = 0; i < shareDevList.size(); i++) {
            BaseDevice dev = shareDevList.get(i);
            if (dev != null && dev.getDeviceId() != null
                    && TextUtils.equals(dev.getDeviceId().toLowerCase(), devId.toLowerCase()))
                return dev;
        }
        return null;
    }



    // 获取指定 DevId 的支持的 DpId列表
    public List<Integer> getSupportDpIdList(String devId) {
        // Returns null for an empty id or an unknown device; otherwise it returns whatever the
        // device reports, searching bound devices before shared ones.
        if (devId == null || devId.equals("")) {
            return null;
        }

        BaseDevice baseDev = getDeviceById(devId);
        if (baseDev == null) {
            baseDev = getShareDevById(devId);
        }
        if (baseDev == null) {
            return null;
        }

        return baseDev.getSupportDpIds();
    }

    /**
     * Returns a new list on each call, in the order of the given ids; it is empty when no ids are
     * given.
     */
    public synchronized ArrayList<BaseDevice> getRoomDeviceList(String[] roomDeviceIds) {
        ArrayList<BaseDevice> RoomDeviceList = new ArrayList<>();
        if (roomDeviceIds == null || roomDeviceIds.length <= 0) {
            return RoomDeviceList;
        }
        BaseDevice dev;
        synchronized (RoomDeviceList) {
            RoomDeviceList.clear();
            // Only bound devices are looked up; ids with no match are skipped, and an id repeated
            // in the input adds the device again.
            for (String devId : roomDeviceIds) {
                dev = getDeviceById(devId);
                if (dev != null)
                    RoomDeviceList.add(dev);
            }
            return RoomDeviceList;
        }
    }

    /**
     * Same as the array version: bound devices only, input order kept, unknown ids dropped.
     */
    public synchronized ArrayList<BaseDevice> getRoomDeviceList(List<String> roomDeviceIds) {
        ArrayList<BaseDevice> RoomDeviceList = new ArrayList<>();
        if (roomDeviceIds == null || roomDeviceIds.size() <= 0) {
            return RoomDeviceList;
        }
        BaseDevice dev;
        synchronized (RoomDeviceList) {
            RoomDeviceList.clear();
            int len = roomDeviceIds.size();
            for (int i = 0; i < len; i++) {
                String devId = roomDeviceIds.get(i);
                dev = getDeviceById(devId);
                if (dev != null)
                    RoomDeviceList.add(dev);
            }
            return RoomDeviceList;
        }
    }

    // 获取非指定roomId内的设备
    public ArrayList<BaseDevice> getDevicesOfRoomOut(List<String> inIdList) {
        // Returns bound devices whose id is not in inIdList, e.g. devices A, B, C with inIdList
        // [B] give [A, C].
        ArrayList<BaseDevice> OutDeviceList = new ArrayList<>();
        if (deviceList == null || deviceList.size() <= 0) {
            // 没有任何设备
            return OutDeviceList;
        }

        // With no ids to exclude it returns the live deviceList itself, not a copy, including any
        // null entries.
        if (inIdList == null || inIdList.size() <= 0) {
            // 所有设备都不在此room
            return deviceList;
        }

        int devSize = deviceList.size();
        for (int i = 0; i < devSize; i++) {
            if (deviceList.get(i) == null || deviceList.get(i).getDeviceId() == null)
                continue;

            String devId = deviceList.get(i).getDeviceId();
            boolean bFind = true;
            int roomDevSize = inIdList.size();
            // Id matching is exact and case-sensitive here, unlike getDeviceById.
            for (int j = 0; j < roomDevSize; j++) {
                if (TextUtils.equals(devId, inIdList.get(j))) {
                    bFind = false;
                    break;
                }
            }

            if (bFind) {
                OutDeviceList.add(deviceList.get(i));
            }
        }

        return OutDeviceList;
    }

    // 获取Mesh的所有设备列表
    public ArrayList<BaseDevice> getMeshDevices(String MeshId) {
        // Reads the stored '&'-separated id string for key "MeshId:" + MeshId and resolves each id
        // to a bound or shared device; with nothing stored, "" splits into [""], which is skipped,
        // giving an empty list.
        ArrayList<BaseDevice> meshDevList = new ArrayList<>();
        final Context context = GlobalApplication.getContext();
        String meshKey = "MeshId:" + MeshId;
        String meshDevIds = MySpUtil.getString(context, "Mesh", meshKey, "");

        // E.g. "m1&d1&&d2" with MeshId "m1" splits into [m1, d1, "", d2], and only d1 and d2 are
        // looked up.
        String[] devIds = meshDevIds.split("&");
        for (int i = 0; i < devIds.length; i++) {
            // Skips empty entries, a single space and the mesh id itself, so the mesh's own entry
            // is never returned.
            if (null != devIds[i] && !devIds[i].equals("")
                    && !devIds[i].equals(" ") && !devIds[i].equals(MeshId)) {
                BaseDevice dev = DeviceManager.getInstance().getDeviceById(devIds[i]);
                if (dev == null) {
                    dev = getInstance().getShareDevById(devIds[i]);
                }
                if (dev != null) {
                    meshDevList.add(dev);
                }
            }
        }
        MyLogUtil.e(MyLogUtil.KEY, " === ===========Mesh_Size: " + meshDevList.size() + "=========== ");

        return meshDevList;
    }

    // 获取Mesh的所有设备列表简单的
    public String getMeshSimpleDeviceIds(String MeshId) {
        // Resolves the same stored ids as getMeshDevices, without excluding the mesh id, and joins
        // the ids of devices that are found with commas; ids that match no device are dropped.
        StringBuilder builder = new StringBuilder();
        final Context context = GlobalApplication.getContext();
        String meshKey = "MeshId:" + MeshId;
        String meshDevIds = MySpUtil.getString(context, "Mesh", meshKey, "");

        String[] devIds = meshDevIds.split("&");
        boolean bHasDevId = false;
        for (int i = 0; i < devIds.length; i++) {
            if (null != devIds[i] && !devIds[i].equals("")
                    && !devIds[i].equals(" ")) {
                BaseDevice dev = DeviceManager.getInstance().getDeviceById(devIds[i]);
                if (dev == null) {
                    dev = getInstance().getShareDevById(devIds[i]);
                }
                if (dev != null
                        && null != dev.getDeviceId()
                ) {
                    // Uses the stored device's own id, so the casing may differ from the saved
                    // string because lookup is case-insensitive.
                    builder.append(dev.getDeviceId());
                    builder.append(",");
                    bHasDevId = true;
                }
            }
        }
        // Removes the trailing comma: "d1,d2," becomes "d1,d2"; when nothing matched, the result
        // stays "".
        if (bHasDevId) {
            builder.deleteCharAt(builder.length() - 1);
        }
        MyLogUtil.e("%%%%%%", "Get DeviceIds: " + builder.toString());
        return builder.toString();
    }

    // 排序设备
    public void sortShareDevice() {
        // Sorts the live shared list in place with online devices first; an empty list is left
        // untouched.
        if (shareDevList.size() == 0)
            return;
        Collections.sort(shareDevList, new SortByDeviceState());
    }

    // 排序设备
    public void sortDevice() {
        // Sorts the live bound list in place, online devices first.
        if (deviceList.size() == 0)
            return;
        Collections.sort(deviceList, new SortByDeviceState());
    }

    /**
     * 将设置列表的 DevId组合成固定格式形成字符串
     */
    public synchronized String printDeviceListId() {
        // Gives one line per bound entry, each followed by a newline and three spaces, with
        // "dev_Null" for a null entry and "###Id_Null" for a null id.
        if (deviceList == null || deviceList.size() == 0)
            return "DeviceList is empty";

        StringBuilder devIdsBuilder = new StringBuilder();
        synchronized (deviceList) {
            int devSize = deviceList.size();
            for (int i = 0; i < devSize; i++) {
                if (deviceList.get(i) == null) {
                    devIdsBuilder.append("dev_Null");
                    devIdsBuilder.append("\n   ");
                } else if (deviceList.get(i).getDeviceId() == null) {
                    devIdsBuilder.append("###Id_Null");
                    devIdsBuilder.append("\n   ");
                } else {
                    devIdsBuilder.append(deviceList.get(i).getDeviceId());
                    devIdsBuilder.append("\n   ");
                }
            }
        }
        return devIdsBuilder.toString();
    }
}
