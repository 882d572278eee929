// Stand-in for the BLE library's ScanRecord: a small replacement written from this project's callers.
package cn.com.heaton.blelibrary.ble.model;

import android.util.SparseArray;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;
import cn.com.heaton.blelibrary.ble.utils.UuidUtils;

/**
 * An advertisement split into its AD structures ([len][type][data]...): flags, local name, 16-bit
 * service data (keyed by the 128-bit UUID string) and manufacturer data (keyed by company id).
 */
public class ScanRecord {
    private int mAdvertiseFlags = -1;
    private String mDeviceName;
    private Map<String, byte[]> mServiceData = new LinkedHashMap<>();
    private SparseArray<byte[]> mManufacturerData = new SparseArray<>();

    /**
     * A null record gives an empty ScanRecord here, unlike Android's ScanRecord.parseFromBytes,
     * which returns null; this stub also skips service UUID lists, TX power level and 32- and
     * 128-bit service data, which Android parses.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        ScanRecord record = new ScanRecord();
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            if (len == 0 || i + len >= scanRecord.length) break;
            int type = scanRecord[i + 1] & 0xFF;
            byte[] data = new byte[len - 1];
            System.arraycopy(scanRecord, i + 2, data, 0, len - 1);
            if (type == 0x01 && data.length > 0) {
                record.mAdvertiseFlags = data[0] & 0xFF;
            } else if (type == 0x08 || type == 0x09) {
                record.mDeviceName = new String(data);
            } else if (type == 0x16 && data.length >= 2) {
                String uuid16 = String.format("%02x%02x", data[1] & 0xFF, data[0] & 0xFF);
                record.mServiceData.put(UuidUtils.uuid16To128(uuid16), copyFrom(data, 2));
            } else if (type == 0xFF && data.length >= 2) {
                record.mManufacturerData.put((data[0] & 0xFF) | ((data[1] & 0xFF) << 8), copyFrom(data, 2));
            }
            i += len + 1;
        }
        return record;
    }

    private static byte[] copyFrom(byte[] data, int from) {
        byte[] out = new byte[data.length - from];
        System.arraycopy(data, from, out, 0, out.length);
        return out;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ScanRecord [mAdvertiseFlags=" + mAdvertiseFlags + ", mDeviceName=" + mDeviceName);
        for (Map.Entry<String, byte[]> e : mServiceData.entrySet()) {
            sb.append(", serviceData ").append(e.getKey()).append("=").append(ByteUtils.bytes2HexStr(e.getValue()));
        }
        for (int i = 0; i < mManufacturerData.size(); i++) {
            sb.append(", manufacturerData ").append(mManufacturerData.keyAt(i)).append("=")
                    .append(ByteUtils.bytes2HexStr(mManufacturerData.valueAt(i)));
        }
        return sb.append("]").toString();
    }
}
