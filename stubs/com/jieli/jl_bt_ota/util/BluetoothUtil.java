// Stand-in for the OTA SDK's BluetoothUtil (com.jieli.jl_bt_ota): a small replacement written from this project's callers.
// "AA:BB:CC:DD:EE:FF" <-> 6 bytes, most significant first.
package com.jieli.jl_bt_ota.util;

public class BluetoothUtil {
    public static byte[] addressCovertToByteArray(String address) {
        String[] parts = address.split(":");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    public static String hexDataCovetToAddress(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(':');
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }
}
