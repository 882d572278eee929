package com.sydanor.app.BleOTA.Interface;

import android.bluetooth.BluetoothDevice;

/**
 * OTA 连接的状态变化, status 为 BluetoothProfile.STATE_*
 */
public interface BleEventCallback {

    void onBleConnection(BluetoothDevice device, int status);
}
