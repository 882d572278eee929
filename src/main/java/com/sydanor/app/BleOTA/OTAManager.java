/*
 * Singleton subclass of the Jieli OTA manager that supplies the transport. sendDataToDevice writes
 * each packet through BleManager and blocks until that write's callback arrives or 3 seconds pass.
 * It also holds the reconnect address that BleManager's scan matches against, and release tears
 * down the BLE link.
 */
package com.sydanor.app.BleOTA;

import android.bluetooth.BluetoothProfile;

import com.sydanor.app.BleOTA.Interface.OnWriteDataCallback;
import com.sydanor.app.Global.GlobalApplication;
import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 杰理 OTA: 固件数据经 BleManager 的连接逐包写给设备, 每包等写入结果(最多 3 秒)
 */
public class OTAManager extends BluetoothOTAManager {

    // OTA 的连接状态
    private static final int CONNECTION_DISCONNECT = 0;
    private static final int CONNECTION_OK = 1;
    private static final int CONNECTION_CONNECTING = 2;

    private static OTAManager mInstance;
    private String mReconnectAddr;

    private OTAManager() {
        super(GlobalApplication.getContext());
    }

    public static synchronized OTAManager getInstance() {
        if (mInstance == null) {
            mInstance = new OTAManager();
        }
        return mInstance;
    }

    /**
     * BLE 连接状态 (BluetoothProfile.STATE_*) 转成 OTA 的连接状态
     */
    public static int changeConnectStatus(int status) {
        // Maps to 1 for connected and 2 for connecting; every other state, disconnecting included,
        // maps to 0.
        switch (status) {
            case BluetoothProfile.STATE_CONNECTED:
                return CONNECTION_OK;
            case BluetoothProfile.STATE_CONNECTING:
                return CONNECTION_CONNECTING;
            default:
                return CONNECTION_DISCONNECT;
        }
    }

    @Override
    public boolean sendDataToDevice(byte[] data) {
        // An array and a latch let the anonymous callback hand its result back to this blocking
        // method.
        final boolean[] result = {false};
        final CountDownLatch latch = new CountDownLatch(1);
        // Example: the write is queued and the callback reports success after 200 ms, so this
        // returns true; if no callback arrives, await times out after 3 s and the method returns
        // false.
        boolean started = BleManager.getInstance().writeDataByBle(data, new OnWriteDataCallback() {
            @Override
            public void onBleResult(android.bluetooth.BluetoothDevice device, java.util.UUID serviceUUID,
                                    java.util.UUID charaUUID, boolean ok, byte[] value) {
                result[0] = ok;
                latch.countDown();
            }
        });
        if (!started) {
            // The write could not be queued (no connection, service or characteristic), so there
            // is nothing to wait for.
            return false;
        }
        try {
            // await returns false on timeout, so a late or missing result always yields false.
            return latch.await(3, TimeUnit.SECONDS) && result[0];
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * 设备重启进入升级模式后的回连地址
     */
    public void setReconnectAddr(String addr) {
        mReconnectAddr = addr;
    }

    public String getReconnectAddr() {
        return mReconnectAddr;
    }

    @Override
    public void release() {
        // The base release runs first; the address is then cleared so later scans stop matching
        // it, and finally the OTA connection is closed.
        super.release();
        mReconnectAddr = null;
        BleManager.getInstance().disconnectDevice();
    }
}
