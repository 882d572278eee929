// Stand-in for the BLE library's BleDevice: a small replacement written from this project's callers.
package cn.com.heaton.blelibrary.ble.model;

/**
 * One peripheral as Ble knows it. Ble keeps one object per address, so the state read here is the
 * live one; two objects with the same address are equal.
 */
public class BleDevice {
    public static final int DISCONNECT = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    private String mBleAddress;
    private String mBleName;
    private int mConnectionState = DISCONNECT;

    public BleDevice(String address, String name) {
        mBleAddress = address;
        mBleName = name;
    }

    public String getBleAddress() {
        return mBleAddress;
    }

    public String getBleName() {
        return mBleName;
    }

    public void setConnectionState(int state) {
        mConnectionState = state;
    }

    public boolean isConnected() {
        return mConnectionState == CONNECTED;
    }

    public boolean isConnecting() {
        return mConnectionState == CONNECTING;
    }

    public boolean isDisconnected() {
        return mConnectionState == DISCONNECT;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BleDevice && mBleAddress.equalsIgnoreCase(((BleDevice) o).mBleAddress);
    }

    @Override
    public int hashCode() {
        return mBleAddress.toUpperCase().hashCode();
    }

    @Override
    public String toString() {
        return "BleDevice{" + mBleName + ", " + mBleAddress + ", state=" + mConnectionState + "}";
    }
}
