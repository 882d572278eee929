// Stand-in for OkSocket's OriginalData: a small replacement written from this project's callers.
package com.xuhao.didi.core.pojo;

/** One frame read with the reader protocol: its header bytes and its body bytes. */
public class OriginalData {
    private byte[] mHeadBytes;
    private byte[] mBodyBytes;

    public OriginalData(byte[] headBytes, byte[] bodyBytes) {
        mHeadBytes = headBytes;
        mBodyBytes = bodyBytes;
    }

    public byte[] getHeadBytes() {
        return mHeadBytes;
    }

    public byte[] getBodyBytes() {
        return mBodyBytes;
    }
}
