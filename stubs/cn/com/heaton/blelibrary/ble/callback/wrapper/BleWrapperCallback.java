// Stand-in for the BLE library's BleWrapperCallback: a small replacement written from this project's callers.
package cn.com.heaton.blelibrary.ble.callback.wrapper;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;

/**
 * Set once through Ble.Options; Ble tells it every event of every device (besides the callback
 * passed to each call), on the main thread. Every method does nothing here.
 */
public class BleWrapperCallback<T> extends BleScanCallback<T> {

    @Override
    public void onLeScan(T device, int rssi, byte[] scanRecord) {}

    public void onConnectionChanged(T device) {}

    public void onServicesDiscovered(T device, BluetoothGatt gatt) {}

    public void onReady(T device) {}

    public void onChanged(T device, BluetoothGattCharacteristic characteristic) {}

    public void onNotifySuccess(T device) {}

    public void onNotifyFailed(T device, int failedCode) {}

    public void onNotifyCanceled(T device) {}

    public void onWriteSuccess(T device, BluetoothGattCharacteristic characteristic) {}

    public void onReadSuccess(T device, BluetoothGattCharacteristic characteristic) {}

    public void onDescWriteSuccess(T device, BluetoothGattDescriptor descriptor) {}

    public void onDescWriteFailed(T device, int failedCode) {}

    public void onDescReadSuccess(T device, BluetoothGattDescriptor descriptor) {}

    public void onDescReadFailed(T device, int failedCode) {}

    /** Ble never changes the MTU (nothing in the app asks), so this is not called. */
    public void onMtuChanged(T device, int mtu, int status) {}
}
