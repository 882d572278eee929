// Stand-in for mPaaS's xmedia ByteUtils: a small replacement written from this project's callers.
package com.alipay.xmedia.common.biz.utils;

public class ByteUtils {
    /** 16-bit little-endian PCM: size bytes give size / 2 samples. */
    public static short[] bytes2Short(byte[] data, int size) {
        short[] shorts = new short[size / 2];
        for (int i = 0; i < shorts.length; i++) {
            shorts[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        }
        return shorts;
    }
}
