// Stand-in for the BLE library's BleReadCallback: a small replacement written from this project's callers.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

/** Result of one characteristic read; on success the characteristic's value is the bytes read. */
public abstract class BleReadCallback<T> {

    public void onReadSuccess(T device, BluetoothGattCharacteristic characteristic) {}

    public void onReadFailed(T device, int failedCode) {}
}
