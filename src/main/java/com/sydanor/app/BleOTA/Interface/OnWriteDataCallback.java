/*
 * Callback that reports the result of a BLE operation: the device, service UUID, characteristic
 * UUID, a success flag and the data bytes involved.
 */
package com.sydanor.app.BleOTA.Interface;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public interface OnWriteDataCallback {

    void onBleResult(BluetoothDevice device, UUID serviceUUID, UUID charaUUID, boolean result, byte[] data);
}
