// Stand-in for the BLE library's EntityData: a small replacement written from this project's callers.
package cn.com.heaton.blelibrary.ble.model;

/**
 * A large write for Ble.writeEntity: in auto write mode the data goes out in packLength packets,
 * delay ms apart; lastPackComplete zero-pads the last packet to packLength. toString is the
 * default Object one (the app uses it as a task id).
 */
public class EntityData {
    private boolean mLastPackComplete;
    private boolean mAutoWriteMode;
    private String mAddress;
    private byte[] mData;
    private int mPackLength = 20;
    private long mDelay;

    public boolean isLastPackComplete() {
        return mLastPackComplete;
    }

    public boolean isAutoWriteMode() {
        return mAutoWriteMode;
    }

    public String getAddress() {
        return mAddress;
    }

    public byte[] getData() {
        return mData;
    }

    public int getPackLength() {
        return mPackLength;
    }

    public long getDelay() {
        return mDelay;
    }

    public static class Builder {
        private EntityData mEntity = new EntityData();

        public Builder setLastPackComplete(boolean lastPackComplete) {
            mEntity.mLastPackComplete = lastPackComplete;
            return this;
        }

        public Builder setAutoWriteMode(boolean autoWriteMode) {
            mEntity.mAutoWriteMode = autoWriteMode;
            return this;
        }

        public Builder setAddress(String address) {
            mEntity.mAddress = address;
            return this;
        }

        public Builder setData(byte[] data) {
            mEntity.mData = data;
            return this;
        }

        public Builder setPackLength(int packLength) {
            mEntity.mPackLength = packLength;
            return this;
        }

        public Builder setDelay(long delay) {
            mEntity.mDelay = delay;
            return this;
        }

        public EntityData build() {
            return mEntity;
        }
    }
}
