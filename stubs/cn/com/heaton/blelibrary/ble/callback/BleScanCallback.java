// Stand-in for the BLE library's BleScanCallback: a small replacement written from this project's callers.
package cn.com.heaton.blelibrary.ble.callback;

/** Scan results and the start/stop of a scan, on the main thread. */
public abstract class BleScanCallback<T> {

    public abstract void onLeScan(T device, int rssi, byte[] scanRecord);

    public void onStart() {}

    public void onStop() {}

    public void onScanFailed(int errorCode) {}
}
