// Stand-in for the BLE library's UuidUtils: a small replacement written from this project's callers.
package cn.com.heaton.blelibrary.ble.utils;

public class UuidUtils {

    /** "2b10" -> "00002b10-0000-1000-8000-00805f9b34fb" (the Bluetooth base UUID). */
    public static String uuid16To128(String uuid16) {
        return ("0000" + uuid16 + "-0000-1000-8000-00805f9b34fb").toLowerCase();
    }
}
