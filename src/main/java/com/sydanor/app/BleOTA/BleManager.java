/*
 * Keeps one app-wide GATT connection for OTA. StartJlOta checks its inputs, records the firmware
 * path and callback, arms mNeedStartOta, then connects. Connection changes are passed to the
 * registered listeners on the main thread. A new connection triggers service discovery, and
 * onServicesDiscovered starts the OTA once. OTAManager then sends each packet through
 * writeDataByBle, whose result comes back via onCharacteristicWrite. When the current connection
 * drops while a reconnect address is set, a scan runs until a matching device is found, connects
 * to it and re-arms the OTA start.
 */
package com.sydanor.app.BleOTA;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sydanor.app.BleOTA.Interface.BleEventCallback;
import com.sydanor.app.BleOTA.Interface.OnWriteDataCallback;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.R;
import com.sydanor.app.Service.BLE.BleHelper;
import com.sydanor.app.Utils.MyLogUtil;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;

import java.io.File;
import java.util.ArrayList;

/**
 * 杰理 OTA 用的 BLE 连接(与 App 平时的 BLE 连接分开): 连接设备, 发现服务后开始 OTA,
 * 连接状态通知 BleEventCallback. 设置了回连地址时, 断开后扫描并回连, 连上后继续 OTA.
 * 数据写到设备的服务 BleHelper.SERVER / 特征 BleHelper.CHARACTERISTIC_WRITE.
 */
public class BleManager {

    /**
     * Created lazily in getInstance, which synchronizes on the class.
     */
    private static BleManager mInstance;

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Moves listener notification and the scan start from the GATT callback thread onto the main
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by its own monitor; onConnectionStateChange copies it before iterating, so listeners
     * may register or unregister while being notified.
     */
    private final ArrayList<BleEventCallback> mBleEventCallbacks = new ArrayList<>();
    /**
     * Holds one callback at a time: each writeDataByBle replaces it, so the result of a write
     * reaches whichever callback was stored last.
     */
    private OnWriteDataCallback mWriteDataCallback;

    private String mOtaFilePath;
    private IUpgradeCallback mUpgradeCallback;
    /**
     * Arms a single OTA start; StartJlOta and a reconnect set it, and onServicesDiscovered clears
     * it when it starts the OTA.
     */
    private boolean mNeedStartOta = false;
    /**
     * When non-null, a drop of the current connection starts a reconnect scan; StartJlOta clears
     * it, and so does a matching scan result.
     */
    private String mReconnectDevAddr;
    /**
     * Prevents a second startScan while scanning and a stopScan when no scan is running.
     */
    private boolean mIsScanning = false;

    private BleManager() {
        mContext = GlobalApplication.getContext();
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter stays null if the Bluetooth service is missing; StartJlOta returns false in
        // that case.
        mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    public static synchronized BleManager getInstance() {
        if (mInstance == null) {
            mInstance = new BleManager();
        }
        return mInstance;
    }

    public void registerBleEventCallback(BleEventCallback callback) {
        synchronized (mBleEventCallbacks) {
            // Null and duplicate registrations are ignored, so each listener is notified at most
            // once per event.
            if (callback != null && !mBleEventCallbacks.contains(callback)) {
                mBleEventCallbacks.add(callback);
            }
        }
    }

    public void unregisterBleEventCallback(BleEventCallback callback) {
        synchronized (mBleEventCallbacks) {
            mBleEventCallbacks.remove(callback);
        }
    }

    /**
     * 连接 bleAddress 的设备, 连上后用 firmwareFilePath 的固件开始杰理 OTA.
     * 蓝牙不可用、地址不对或固件文件不存在时返回 false.
     */
    public boolean StartJlOta(String bleAddress, String firmwareFilePath, IUpgradeCallback callback) {
        // checkBluetoothAddress accepts only upper-case colon-separated hex, so a lower-case
        // address makes this return false.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()
                || !BluetoothAdapter.checkBluetoothAddress(bleAddress) || !new File(firmwareFilePath).exists()) {
            return false;
        }
        mOtaFilePath = firmwareFilePath;
        mUpgradeCallback = callback;
        // Any reconnect address set before this call is dropped here, so setReconnectDevAddr must
        // be called after StartJlOta.
        mReconnectDevAddr = null;
        mNeedStartOta = true;
        connectDevice(mBluetoothAdapter.getRemoteDevice(bleAddress));
        // true only means the connection attempt began; the OTA itself starts later in
        // onServicesDiscovered.
        return true;
    }

    /**
     * 设备重启进入升级模式后要回连的设备地址
     */
    public void setReconnectDevAddr(String devAddr) {
        mReconnectDevAddr = devAddr;
    }

    private void connectDevice(BluetoothDevice device) {
        // The previous connection is closed first so only one GATT is held; its late callbacks
        // then fail the gatt == mBluetoothGatt checks.
        disconnectDevice();
        MyLogUtil.e(MyLogUtil.JL, "【BleManager】 connect " + device.getAddress());
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
    }

    public void disconnectDevice() {
        // The field is cleared before disconnecting, so the resulting STATE_DISCONNECTED callback
        // sees a stale gatt and neither closes it again nor starts a reconnect scan.
        BluetoothGatt gatt = mBluetoothGatt;
        mBluetoothGatt = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * 把数据写给已连接的设备, 写入结果由 callback 返回; 没有连接或找不到特征时返回 false
     */
    public boolean writeDataByBle(byte[] data, OnWriteDataCallback callback) {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) return false;
        BluetoothGattService service = gatt.getService(BleHelper.SERVER);
        if (service == null) return false;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleHelper.CHARACTERISTIC_WRITE);
        if (characteristic == null) return false;
        // The callback is stored before the write so that onCharacteristicWrite can find it when
        // the result arrives.
        mWriteDataCallback = callback;
        characteristic.setValue(data);
        // This result only says whether the write was queued; whether it succeeded is reported
        // later to the callback.
        return gatt.writeCharacteristic(characteristic);
    }

    // 扫描回连的设备: 原地址或 OTAManager 的回连地址
    private void startLeScan() {
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null || mIsScanning) return;
        mIsScanning = true;
        scanner.startScan(mScanCallback);
        BulbEvent.SendOTAStateMsg(mContext.getString(R.string.ota_reconnecting), 30);
    }

    public void stopLeScan() {
        if (!mIsScanning) return;
        mIsScanning = false;
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
    }

    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String address = result.getDevice().getAddress();
            // A device matches if its address equals either this class's reconnect address or
            // OTAManager's; until one matches, the scan keeps running.
            if (address.equals(mReconnectDevAddr) || address.equals(OTAManager.getInstance().getReconnectAddr())) {
                stopLeScan();
                mReconnectDevAddr = null;
                // Re-armed so that the OTA starts again once services are discovered on the new
                // connection.
                mNeedStartOta = true;
                connectDevice(result.getDevice());
            }
        }
    };

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            MyLogUtil.e(MyLogUtil.JL, "【BleManager】 onConnectionStateChange " + newState + ", status= " + status);
            final BluetoothDevice device = gatt.getDevice();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<BleEventCallback> callbacks;
                    synchronized (mBleEventCallbacks) {
                        // Copied under the lock so that the loop below runs without holding it.
                        callbacks = new ArrayList<>(mBleEventCallbacks);
                    }
                    for (BleEventCallback callback : callbacks) {
                        // newState is the raw BluetoothProfile value;
                        // OTAManager.changeConnectStatus maps it to the OTA's own states.
                        callback.onBleConnection(device, newState);
                    }
                }
            });
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery runs for any connection that reports connected, but only the current
                // gatt can start the OTA in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == mBluetoothGatt) {
                // Only the current connection is released here; a disconnect from an older gatt
                // was already closed by disconnectDevice.
                mBluetoothGatt = null;
                gatt.close();
                if (mReconnectDevAddr != null) {
                    mHandler.post(() -> startLeScan());
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The OTA starts only if discovery succeeded, a start is armed, and the callback
            // belongs to the current connection.
            if (status == BluetoothGatt.GATT_SUCCESS && mNeedStartOta && gatt == mBluetoothGatt) {
                mNeedStartOta = false;
                OTAManager.getInstance().startOTA(mOtaFilePath, mUpgradeCallback);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Read once into a local, so a replacement by another write during this call does not
            // change which callback is used.
            OnWriteDataCallback callback = mWriteDataCallback;
            if (callback != null) {
                callback.onBleResult(gatt.getDevice(), characteristic.getService().getUuid(), characteristic.getUuid(),
                        status == BluetoothGatt.GATT_SUCCESS, characteristic.getValue());
            }
        }
    };
}
