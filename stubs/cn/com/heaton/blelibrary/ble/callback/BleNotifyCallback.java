// Stand-in for the BLE library's BleNotifyCallback: a small replacement written from this project's callers.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

/** Notifications of one characteristic; the characteristic's value is the notified bytes. */
public abstract class BleNotifyCallback<T> {

    public abstract void onChanged(T device, BluetoothGattCharacteristic characteristic);

    public void onNotifySuccess(T device) {}

    public void onNotifyCanceled(T device) {}
}
