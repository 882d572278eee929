// Stand-in for mPaaS's xmedia HexStringUtil: a small replacement written from this project's callers.
package com.alipay.xmedia.common.biz.utils;

public class HexStringUtil {
    public static byte[] decodeHex(char[] data) throws Exception {
        if ((data.length & 1) != 0) throw new Exception("Odd number of characters.");
        byte[] out = new byte[data.length / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(data[2 * i], 16);
            int lo = Character.digit(data[2 * i + 1], 16);
            if (hi < 0 || lo < 0) throw new Exception("Illegal hexadecimal character at " + 2 * i);
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
