// Stand-in for the BLE library's BleWriteDescCallback: a small replacement written from this project's callers.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGattDescriptor;

/** Result of one descriptor write. */
public abstract class BleWriteDescCallback<T> {

    public void onDescWriteSuccess(T device, BluetoothGattDescriptor descriptor) {}

    public void onDescWriteFailed(T device, int failedCode) {}
}
