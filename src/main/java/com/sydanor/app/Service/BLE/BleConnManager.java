/*
 * Keeps one shared instance that connects BLE devices through the Ble library with a single shared
 * callback, and forwards every connection, discovery and notification event to listeners held by
 * soft references. Per-device state lives in three maps keyed by the lowercased address. A device
 * counts as ready for writing only after service discovery finds the BleHelper.SERVER service,
 * which stores its device and gatt. Disconnection closes and drops that gatt, so the next
 * discovery checks the services again. When the library reports a device ready, notifications are
 * enabled and each changed value is passed on as hex text.
 */
package com.sydanor.app.Service.BLE;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.sydanor.app.Global.Globals;
import com.sydanor.app.Utils.MapUtils;
import com.sydanor.app.Utils.MyLogUtil;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import pers.julio.notepad.SuperUtils.Conversion;

public class BleConnManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile BleConnManager mBleConnManager = null;
    /**
     * Soft references let a listener be reclaimed under memory pressure when nothing else holds it
     * strongly. Dispatch skips such cleared entries, but they stay in the list until
     * CleanBleConnListener.
     */
    private List<SoftReference<BleConnectListener>> mBleConnSoftRefs = new ArrayList<>();
    /**
     * Filled only by DeviceHasConnected when the read/write service is found, and closed and
     * removed on disconnect.
     */
    private Map<String, BluetoothGatt> mConnectedDevGattMap = new HashMap<>();//已连接成功的设备
    /**
     * Values are 1 connected, -1 connecting, 0 disconnected, the same codes passed to
     * onStateChanged.
     */
    private Map<String, Integer> mConnectStateMap = new HashMap<>();//连接成功标志
    /**
     * Presence of an address here is what isReadyForWrite checks beyond the library's own
     * connected list.
     */
    private Map<String, BleDevice> mConnectedDeviceMap = new HashMap<>();//连接安全标志

    private final BleConnectCallback<BleDevice> mConnectCallback = new BleConnectCallback<BleDevice>() {
        @Override
        public void onConnectionChanged(BleDevice connDev) {
            //连接状态发生变化的时候的回调
            String address = connDev.getBleAddress().toLowerCase();
            // The checks run in order connected, connecting, disconnected, and a device matching
            // none of them changes no state and notifies no one.
            if (connDev.isConnected()) {
                Log.e("连接日志", "onConnectionChanged: 已连接");
                BluetoothGatt b=(BluetoothGatt) MapUtils.Get(mConnectedDevGattMap, address);
                if (b!=null){
                    // A gatt is stored only after a discovery found the service, so on a new
                    // connection no priority is requested.
                    b.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
                }
                MyLogUtil.e(MyLogUtil.BtS, "=== 连接状态-->【已连接】：" + connDev.getBleAddress()
                        + ", 时间: " + Globals.Formatter2.format(new Date()));
                MyLogUtil.e("cjf", "=== 连接状态==>【已连接】：" + connDev.getBleAddress()
                        + ", 时间: " + Globals.Formatter2.format(new Date()));
                MapUtils.Put(mConnectStateMap, address, 1);
                DispatchConnStateChanged(connDev, 1);
            } else if (connDev.isConnecting()) {
                Log.e("连接日志", "onConnectionChanged: 连接中");
                MyLogUtil.e(MyLogUtil.BtS, "=== 连接状态-->连接中 ：" + connDev.getBleAddress()
                        + ", 时间: " + Globals.Formatter2.format(new Date()));
                MyLogUtil.e("cjf", "=== 连接状态-->[连接中]：" + connDev.getBleAddress()
                        + ",   时间: " + Globals.Formatter2.format(new Date()));
                MapUtils.Put(mConnectStateMap, address, -1);
                DispatchConnStateChanged(connDev, -1);
            } else if (connDev.isDisconnected()) {
                Log.e("连接日志", "onConnectionChanged: 已断开");
                MyLogUtil.e(MyLogUtil.BtS, "=== 连接状态-->【已断开】：" + connDev.getBleAddress()
                        + ", 时间: " + Globals.Formatter2.format(new Date()));
                MyLogUtil.e("cjf", "=== 连接状态-->[已断开]：" + connDev.getBleAddress()
                        + ",   时间: " + Globals.Formatter2.format(new Date()));
                // Listeners are notified before the gatt is closed and the entries removed, so the
                // stored gatt and ready entry still exist while they run.
                DispatchConnStateChanged(connDev, 0);
                BluetoothGatt gatt= (BluetoothGatt) MapUtils.Get(mConnectedDevGattMap,address);
                if (gatt!=null){
                    gatt.close();
                }
                MapUtils.Put(mConnectStateMap, address, 0);
                // Dropping both entries makes the next discovery on a new connection go through
                // DeviceHasConnected again.
                mConnectedDeviceMap.remove(address);
                mConnectedDevGattMap.remove(address);
            }
        }

        @Override
        public void onConnectFailed(BleDevice device, int errorCode) {
            //连接错误
            MyLogUtil.e(MyLogUtil.BtS, "===【连接异常】  Code= " + errorCode + "， Address："
                    + device.getBleAddress());
            // Only forwarded; a failed attempt leaves the state maps untouched.
            DispatchConnException(device, errorCode);
        }

        @Override
        public void onConnectCancel(BleDevice device) {
            MyLogUtil.e(MyLogUtil.BtS, "===【连接取消】， Address："
                    + device.getBleAddress());
            DispatchConnCancel(device);
            super.onConnectCancel(device);
        }

        @Override
        public void onServicesDiscovered(BleDevice connectedDev, BluetoothGatt gatt) {
            super.onServicesDiscovered(connectedDev, gatt);
            String address = connectedDev.getBleAddress().toLowerCase();
            // Listeners see discovery before the service check runs, so on a new connection
            // isReadyForWrite is still false inside their onServicesDiscovered.
            DispatchServicesDiscovered(connectedDev, gatt);
            // An address is removed from mConnectedDeviceMap on disconnect, so this branch is
            // taken only for a repeated discovery on the same connection.
            if (MapUtils.ContainsKey(mConnectedDeviceMap, address)) {
                //已经连接安全
                MyLogUtil.e(MyLogUtil.Bt, "服务已经发现 --->已连接设备，Address=" + connectedDev.getBleAddress());
            } else {
                // Stores the device and gatt only if the expected service is present.
                DeviceHasConnected(connectedDev, gatt);
            }
        }

        @Override
        public void onReady(BleDevice bleDevice) {
            super.onReady(bleDevice);
            // Notifications are enabled only once the library reports the device ready. Success
            // and each incoming value are forwarded to the listeners.
            mBle.enableNotify(bleDevice, true, new BleNotifyCallback<BleDevice>() {
                @Override
                public void onNotifySuccess(BleDevice bleDevice) {
                    super.onNotifySuccess(bleDevice);
                    DispatchNotifySuccess(bleDevice);
                }

                @Override
                public void onChanged(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
                    UUID cuuid = characteristic.getUuid();
                    // The characteristic's raw value bytes become hex text, which listeners
                    // receive alongside the characteristic itself.
                    String SericeStr = Conversion.Bytes2StrHex(characteristic.getValue());
                    MyLogUtil.e(MyLogUtil.Bt, "===\n" +
                            "    === 【蓝牙设备响应】===> " + bleDevice.getBleAddress() + ",  UUID= " + cuuid
                            + "  Date= " + SericeStr);
                    DispatchNotifyDataChanged(bleDevice, characteristic, SericeStr);
                }
            });
        }
    };
    /**
     * Initialised after mConnectCallback in field order, but the callback reads it only when
     * invoked, by which time construction is complete.
     */
    private Ble<BleDevice> mBle = Ble.getInstance();

    public static BleConnManager getInstance() {
        if (mBleConnManager == null) {
            synchronized (BleConnManager.class) {
                if (mBleConnManager == null) {
                    mBleConnManager = new BleConnManager();
                }
            }
        }
        return mBleConnManager;
    }

    private BleConnManager() {
    }

    /**
     * Drops every listener, not just those of one device.
     */
    public synchronized void CleanBleConnListener() {
        mBleConnSoftRefs.clear();
    }

    /**
     * Returns the live list, so changes made through it bypass the lock that the add, remove and
     * dispatch methods hold.
     */
    public List<SoftReference<BleConnectListener>> getBleConnSoftRefs() {
        return mBleConnSoftRefs;
    }

    /**
     * Returns true only when the listener was newly added. A null listener or one already
     * registered, compared by identity, gives false and adds nothing.
     */
    public boolean AddBleConnListener(BleConnectListener mConnListener) {
        if (mConnListener == null) {
            return false;
        }
        if (mBleConnSoftRefs == null) {
            return false;
        }
        synchronized (this) {
            int no = -1;
            for (int i = 0; i < mBleConnSoftRefs.size(); i++) {
                SoftReference<BleConnectListener> ref = mBleConnSoftRefs.get(i);
                if (ref != null) {
                    BleConnectListener listen = ref.get();
                    if (listen == mConnListener) {
                        //已经订阅
                        no = i;
                        break;
                    }
                }
            }
            if (no == -1) {
                mBleConnSoftRefs.add(new SoftReference<BleConnectListener>(mConnListener));
            }
            return no == -1;
        }
    }

    /**
     * Add keeps at most one entry per listener, so removing the first identity match removes it
     * fully. Returns whether anything was removed.
     */
    public boolean RemoveBleConnectListener(BleConnectListener removeListener) {
        if (mBleConnSoftRefs == null) {
            return false;
        }
        synchronized (this) {
            int no = -1;
            for (int i = 0; i < mBleConnSoftRefs.size(); i++) {
                SoftReference<BleConnectListener> ref = mBleConnSoftRefs.get(i);
                if (ref != null) {
                    BleConnectListener listen = ref.get();
                    if (listen != null && listen == removeListener) {
                        //找到指定的监听器
                        no = i;
                        break;
                    }
                }
            }
            if (no != -1) {
                mBleConnSoftRefs.remove(no);
            }
            return no != -1;
        }
    }

    /**
     * Every dispatcher locks the same instance as add and remove. The loop goes by index, so a
     * listener that removes itself from inside its callback shifts the next entry into its slot,
     * and this pass skips that entry.
     */
    public synchronized void DispatchConnStateChanged(BleDevice connDev, int state) {
        //将连接状态变化通知给所有监听器
        for (int i = 0; i < mBleConnSoftRefs.size(); i++) {
            SoftReference<BleConnectListener> ref = mBleConnSoftRefs.get(i);
            if (ref != null) {
                BleConnectListener listen = ref.get();
                if (listen != null) {
                    listen.onStateChanged(connDev, state);
                }
            }
        }
    }

    public synchronized void DispatchConnException(BleDevice connDev, int errorCode) {
        for (int i = 0; i < mBleConnSoftRefs.size(); i++) {
            SoftReference<BleConnectListener> ref = mBleConnSoftRefs.get(i);
            if (ref != null) {
                BleConnectListener listen = ref.get();
                if (listen != null) {
                    listen.onConnectException(connDev, errorCode);
                }
            }
        }
    }

    public synchronized void DispatchConnTimeOut(BleDevice connDev) {
        for (int i = 0; i < mBleConnSoftRefs.size(); i++) {
            SoftReference<BleConnectListener> ref = mBleConnSoftRefs.get(i);
            if (ref != null) {
                BleConnectListener listen = ref.get();
                if (listen != null) {
                    listen.onConnectTimeOut(connDev);
                }
            }
        }
    }

    public synchronized void DispatchConnCancel(BleDevice connDev) {
        for (int i = 0; i < mBleConnSoftRefs.size(); i++) {
            SoftReference<BleConnectListener> ref = mBleConnSoftRefs.get(i);
            if (ref != null) {
                BleConnectListener listen = ref.get();
                if (listen != null) {
                    listen.onConnectCancel(connDev);
                }
            }
        }
    }

    public synchronized void DispatchServicesDiscovered(BleDevice connDev, BluetoothGatt gatt) {
        for (int i = 0; i < mBleConnSoftRefs.size(); i++) {
            SoftReference<BleConnectListener> ref = mBleConnSoftRefs.get(i);
            if (ref != null) {
                BleConnectListener listen = ref.get();
                if (listen != null) {
                    listen.onServicesDiscovered(connDev, gatt);
                }
            }
        }
    }

    public synchronized void DispatchNotifySuccess(final BleDevice connDev) {
        for (int i = 0; i < mBleConnSoftRefs.size(); i++) {
            SoftReference<BleConnectListener> ref = mBleConnSoftRefs.get(i);
            if (ref != null) {
                BleConnectListener listen = ref.get();
                if (listen != null) {
                    listen.onNotifySuccess(connDev);
                }
            }
        }
    }

    public synchronized void DispatchNotifyDataChanged(final BleDevice connDev, BluetoothGattCharacteristic characteristic,
                                                       String SericeStr) {
        for (int i = 0; i < mBleConnSoftRefs.size(); i++) {
            SoftReference<BleConnectListener> ref = mBleConnSoftRefs.get(i);
            if (ref != null) {
                BleConnectListener listen = ref.get();
                if (listen != null) {
                    listen.onNotifyDataChanged(connDev, characteristic, SericeStr);
                }
            }
        }
    }

    /**
     * Needs both conditions. A device the library lists as connected whose discovery lacked
     * BleHelper.SERVER, or whose discovery has not happened yet, gives false.
     */
    public boolean isReadyForWrite(BleDevice connDev) {
        if (!isConnected(connDev)) {
            return false;
        }
        return MapUtils.ContainsKey(mConnectedDeviceMap, connDev.getBleAddress().toLowerCase());
    }

    public boolean isConnected(BleDevice device) {
        // Relies on the library's connected-device list and on BleDevice equality for the match.
        return Ble.getInstance().getConnectedDevices().contains(device);
    }

    /**
     * Listeners are cleared before disconnecting, so the disconnect state change reaches none of
     * the listeners removed here.
     */
    public void DisConnectAll() {
        CleanBleConnListener();
        mBle.disconnectAll();
    }

    /**
     * Clears all listeners, even ones waiting on other devices, before disconnecting this one.
     */
    public void DisConnectDev(BleDevice device) {
        CleanBleConnListener();
        mBle.disconnect(device);
    }

    /**
     * Before connecting, any gatt stored for each device has its cache refreshed and is closed. A
     * device with no stored gatt gets a null lookup, a false refresh and no close. All devices are
     * then connected with the shared callback.
     */
    public void ConnectDevices(List<BleDevice> bleDevices, BleConnectListener listener) {
        AddBleConnListener(listener);
        MyLogUtil.e("cjf", "===【批量_连接_请求】=========================================== ==> Size= "
                + bleDevices.size());
      for (int i=0;i<bleDevices.size();i++){
          BluetoothGatt gatt=        (BluetoothGatt) MapUtils.Get(mConnectedDevGattMap,bleDevices.get(i).getBleAddress().toLowerCase());
          boolean b= refreshDeviceCache(gatt);
          Log.e(MyLogUtil.BtS, "连接异常测试ConnectDevices: "+ bleDevices.get(i).getBleAddress().toLowerCase());
          Log.e(MyLogUtil.BtS, "连接异常测试ConnectDevices: "+ gatt+"  "+b);
          if (gatt!=null){
                gatt.close();
          }
      }
        mBle.connects(bleDevices, mConnectCallback);
    }
    /**
     * Calls BluetoothGatt's hidden refresh method by reflection and returns its result. Gives
     * false for a null gatt or when the lookup or call throws.
     */
    public  boolean refreshDeviceCache (BluetoothGatt mBluetoothGatt) {
        try {
            if (mBluetoothGatt!=null) {
                Method localMethod= mBluetoothGatt.getClass().getMethod("refresh", new Class[0]);
                if (localMethod != null) {
                    return ((Boolean) localMethod.invoke(mBluetoothGatt, new Object[0])).booleanValue();
                }
            }
        }catch (Exception localException){
            Log.e(MyLogUtil.BtS, "连接异常测试  catch:   "+mBluetoothGatt);
        }
        return  false;
    }

    public void Connect(BleDevice device, BleConnectListener listener) {
        AddBleConnListener(listener);
        mBle.connect(device, mConnectCallback);
    }

    /**
     * Doubles the stored value and adds 3, so 20 gives 43 and 247 gives 497.
     */
    public int getLagerMtu(String address) {
        int mtu = Globals.SetMtuMap.get(address.toLowerCase()) * 2 + 3;
        return mtu;
    }

    public int getLowerMtu(String address) {
        // Subtracts 17 from the stored value, so 247 gives 230.
        int mtu = Globals.SetMtuMap.get(address.toLowerCase()) - 17;
        return mtu;
    }

    /**
     * Uses banded steps. Below 20 gives 20. Values from 20 to 100 double, so 50 gives 100. From
     * 101 to 350 add 50, so 200 gives 250. From 351 to 480 add 20, so 400 gives 420. Anything
     * above 480 becomes 509.
     */
    public int getLagerMtu2(String address) {
        int mtu = Globals.SetMtuMap.get(address.toLowerCase());
        if (mtu >= 20) {
            if (mtu > 509) {
                mtu = 509;
            } else if (mtu > 480) {
                mtu = 509;
            } else if (mtu > 350) {
                mtu = mtu + 20;
            } else if (mtu > 100) {
                mtu = mtu + 50;
            } else {
                mtu = mtu * 2;
            }
        } else {
            mtu = 20;
        }
        return mtu;
    }

    /**
     * First caps the stored value at 509, then steps down. Over 400 drops by 20, so 600 becomes
     * 509 and then 489. From 201 to 400 drops by 50, so 300 gives 250. From 41 to 200 halves with
     * integer division, so 101 gives 50. At 40 or below the result is 0.
     */
    public int getLowerMtu2(String address) {
        int mtu = Globals.SetMtuMap.get(address.toLowerCase());
        if (mtu > 509) {
            mtu = 509;
        }
        if (mtu > 400) {
            mtu = mtu - 20;
        } else if (mtu > 200) {
            mtu = mtu - 50;
        } else if (mtu > 40) {
            mtu = mtu / 2;
        } else {
            mtu = 0;
        }
        return mtu;
    }

    /**
     * Scans the discovered services and stops at the first one whose UUID equals BleHelper.SERVER.
     * A null or empty list, or no match, stores nothing, so isReadyForWrite stays false for this
     * connection.
     */
    private void DeviceHasConnected(BleDevice connectedDev, BluetoothGatt gatt) {
        //进行判断是否有读写服务
        String address = connectedDev.getBleAddress().toLowerCase();
        List<BluetoothGattService> serviceList = gatt.getServices();
        if (serviceList == null || serviceList.size() == 0) {
            return;
        }
        //对所有的服务进行遍历
        for (int i = 0, size = serviceList.size(); i < size; i++) {
            BluetoothGattService gattService = serviceList.get(i);
            if (BleHelper.SERVER.equals(gattService.getUuid())) {
                //存在读写服务
                MapUtils.Put(mConnectedDeviceMap, address, connectedDev);//添加服务符
                MapUtils.Put(mConnectedDevGattMap, address, gatt);
                MyLogUtil.e(MyLogUtil.Bt, "=== ===============================【读特征值已发现】 Address=" +
                        connectedDev.getBleAddress());
                break;
            }
        }
    }

    /**
     * onStateChanged gets the codes 1, -1 and 0, and its int result is ignored by the dispatcher.
     * onNotifyDataChanged gets the value bytes as hex text. onConnectTimeOut is reached only
     * through DispatchConnTimeOut, which the shared callback never calls.
     */
    public static interface BleConnectListener {
        int onStateChanged(BleDevice connDev, int connSate);

        void onConnectException(BleDevice connDev, int errorCode);

        void onConnectTimeOut(BleDevice connDev);

        void onConnectCancel(BleDevice connDev);

        void onServicesDiscovered(BleDevice connDev, BluetoothGatt gatt);

        void onNotifySuccess(BleDevice connectedDev);

        void onNotifyDataChanged(BleDevice bleDevice, BluetoothGattCharacteristic characteristic, String SericeStr);
    }

    /**
     * An adapter with empty methods, so a caller overrides only the events it needs.
     * onStateChanged returns 0, which the dispatcher discards.
     */
    public static class BleSimpleConnectListener implements BleConnectListener {

        @Override
        public int onStateChanged(BleDevice connDev, int connSate) {
            return 0;
        }

        @Override
        public void onConnectException(BleDevice connDev, int errorCode) {

        }

        @Override
        public void onConnectTimeOut(BleDevice connDev) {

        }

        @Override
        public void onConnectCancel(BleDevice connDev) {

        }

        @Override
        public void onServicesDiscovered(BleDevice connDev, BluetoothGatt gatt) {

        }

        @Override
        public void onNotifySuccess(BleDevice connectedDev) {

        }

        @Override
        public void onNotifyDataChanged(BleDevice bleDevice, BluetoothGattCharacteristic characteristic, String SericeStr) {

        }
    }


}
