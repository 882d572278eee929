// Stand-in for the BLE library's RequestTask: a small replacement written from this project's callers.
package cn.com.heaton.blelibrary.ble.queue;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

/** One queued write for Ble.writeQueue: the same data to each device; the next task waits delay ms. */
public class RequestTask {
    private BleDevice[] mDevices;
    private byte[] mData;
    private long mDelay;

    public BleDevice[] getDevices() {
        return mDevices;
    }

    public byte[] getData() {
        return mData;
    }

    public long getDelay() {
        return mDelay;
    }

    public static class Builder {
        private RequestTask mTask = new RequestTask();

        public Builder devices(BleDevice... devices) {
            mTask.mDevices = devices;
            return this;
        }

        public Builder data(byte[] data) {
            mTask.mData = data;
            return this;
        }

        public Builder delay(long delay) {
            mTask.mDelay = delay;
            return this;
        }

        public RequestTask build() {
            return mTask;
        }
    }
}
