// Stand-in for the BLE library's ByteUtils: a small replacement written from this project's callers.
package cn.com.heaton.blelibrary.ble.utils;

public class ByteUtils {

    /** {0x01, 0xAB} -> "01AB". */
    public static String bytes2HexStr(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** {0x01, 0xAB} -> "01 AB". */
    public static String toHexString(byte[] bytes) {
        return bytes2HexStr(bytes).replaceAll("(..)(?!$)", "$1 ");
    }
}
