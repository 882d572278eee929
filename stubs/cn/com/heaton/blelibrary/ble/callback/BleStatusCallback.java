// Stand-in for the BLE library's BleStatusCallback: a small replacement written from this project's callers.
package cn.com.heaton.blelibrary.ble.callback;

/** Told when the phone's Bluetooth is switched on or off. */
public interface BleStatusCallback {
    void onBluetoothStatusChanged(boolean isOn);
}
