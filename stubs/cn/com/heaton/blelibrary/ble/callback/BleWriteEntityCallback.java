// Stand-in for the BLE library's BleWriteEntityCallback: a small replacement written from this project's callers.
package cn.com.heaton.blelibrary.ble.callback;

/** One result for a whole EntityData write: success once every packet is written, else failure. */
public abstract class BleWriteEntityCallback<T> {

    public abstract void onWriteSuccess();

    public abstract void onWriteFailed();
}
