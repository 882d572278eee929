// Stand-in for OkSocket's OkSocketOptions: a small replacement written from this project's callers.
package com.xuhao.didi.socket.client.sdk.client;

import com.xuhao.didi.core.protocol.IReaderProtocol;

/** Settings of a connection; changed through a Builder made from the current ones. */
public class OkSocketOptions {
    private long mPulseFrequency = 5 * 1000;    // the app sets no pulse to send, so none is sent
    private int mWritePackageBytes = 100;
    private int mConnectTimeoutSecond = 3;
    private IReaderProtocol mReaderProtocol;

    public static OkSocketOptions getDefault() {
        return new OkSocketOptions();
    }

    /** Bytes of one socket write; longer data goes out in several. */
    public int getWritePackageBytes() {
        return mWritePackageBytes;
    }

    public int getConnectTimeoutSecond() {
        return mConnectTimeoutSecond;
    }

    public IReaderProtocol getReaderProtocol() {
        return mReaderProtocol;
    }

    public static class Builder {
        private OkSocketOptions mOptions = new OkSocketOptions();

        public Builder(OkSocketOptions options) {
            mOptions.mPulseFrequency = options.mPulseFrequency;
            mOptions.mWritePackageBytes = options.mWritePackageBytes;
            mOptions.mConnectTimeoutSecond = options.mConnectTimeoutSecond;
            mOptions.mReaderProtocol = options.mReaderProtocol;
        }

        public Builder setPulseFrequency(long pulseFrequency) {
            mOptions.mPulseFrequency = pulseFrequency;
            return this;
        }

        public Builder setWritePackageBytes(int writePackageBytes) {
            mOptions.mWritePackageBytes = writePackageBytes;
            return this;
        }

        public Builder setConnectTimeoutSecond(int connectTimeoutSecond) {
            mOptions.mConnectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setReaderProtocol(IReaderProtocol readerProtocol) {
            mOptions.mReaderProtocol = readerProtocol;
            return this;
        }

        public OkSocketOptions build() {
            return mOptions;
        }
    }
}
