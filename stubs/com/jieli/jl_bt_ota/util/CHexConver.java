// Stand-in for the OTA SDK's CHexConver (com.jieli.jl_bt_ota): a small replacement written from this project's callers.
package com.jieli.jl_bt_ota.util;

public class CHexConver {
    public static int byteToInt(byte b) {
        return b & 0xff;
    }

    public static byte intToByte(int i) {
        return (byte) i;
    }
}
