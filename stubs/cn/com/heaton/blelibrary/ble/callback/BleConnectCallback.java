// Stand-in for the BLE library's BleConnectCallback: a small replacement written from this project's callers.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGatt;

/** Connection steps of one device: state changes, failure, cancel, services found, ready. */
public abstract class BleConnectCallback<T> {

    public abstract void onConnectionChanged(T device);

    public void onConnectFailed(T device, int errorCode) {}

    public void onConnectCancel(T device) {}

    public void onServicesDiscovered(T device, BluetoothGatt gatt) {}

    public void onReady(T device) {}
}
