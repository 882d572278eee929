/*
 * Parses a raw Bluetooth LE advertisement into service data keyed by UUID and manufacturer data
 * keyed by company id. parseFromBytes walks the length-type-data structures and keeps the three
 * service-data types and the manufacturer-specific type. It skips every other type. The results
 * are read back through the two getters. Short UUIDs are widened against the Bluetooth base UUID
 * before they are used as keys.
 */
package pers.julio.notepad.SuperUtils;

import android.os.ParcelUuid;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 解析蓝牙广播包 (AD 结构: 长度 + 类型 + 数据): 服务数据 和 厂商数据
 */
public class ScanRecordUtils {

    private static final int DATA_TYPE_SERVICE_DATA_16_BIT = 0x16;
    private static final int DATA_TYPE_SERVICE_DATA_32_BIT = 0x20;
    private static final int DATA_TYPE_SERVICE_DATA_128_BIT = 0x21;
    private static final int DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;
    // 蓝牙基础 UUID: 0000xxxx-0000-1000-8000-00805F9B34FB
    private static final UUID BASE_UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB");

    /**
     * A later structure with the same key replaces the data of the earlier one; the same applies
     * to the manufacturer map.
     */
    private Map<ParcelUuid, byte[]> mServiceData = new HashMap<>();
    private Map<Integer, byte[]> mManufacturerData = new HashMap<>();

    public static ScanRecordUtils parseFromBytes(byte[] scanRecord) {
        ScanRecordUtils record = new ScanRecordUtils();
        int pos = 0;
        while (pos < scanRecord.length) {
            // The length byte counts the type byte plus the data, not itself.
            int length = scanRecord[pos++] & 0xFF;
            // A zero length is taken as the end of the data, and a length running past the array
            // stops parsing rather than reading out of range.
            if (length == 0 || pos + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[pos] & 0xFF;
            int dataPos = pos + 1;
            // dataLen leaves out the type byte. For example, bytes 05 16 0F 18 64 00 give length
            // 5, type 0x16 and 4 data bytes, split into UUID bytes 0F 18 and payload 64 00.
            int dataLen = length - 1;
            switch (type) {
                case DATA_TYPE_SERVICE_DATA_16_BIT:
                case DATA_TYPE_SERVICE_DATA_32_BIT:
                case DATA_TYPE_SERVICE_DATA_128_BIT:
                    int uuidLen = (type == DATA_TYPE_SERVICE_DATA_16_BIT) ? 2 : (type == DATA_TYPE_SERVICE_DATA_32_BIT ? 4 : 16);
                    // A structure shorter than its UUID is skipped.
                    if (dataLen >= uuidLen) {
                        ParcelUuid uuid = parseUuid(extractBytes(scanRecord, dataPos, uuidLen));
                        record.mServiceData.put(uuid, extractBytes(scanRecord, dataPos + uuidLen, dataLen - uuidLen));
                    }
                    break;
                case DATA_TYPE_MANUFACTURER_SPECIFIC_DATA:
                    // For example, data bytes 34 12 give id 0x1234, and the bytes after those two
                    // become the payload.
                    if (dataLen >= 2) {
                        // 厂商 id: 2 字节, 小端
                        int id = ((scanRecord[dataPos + 1] & 0xFF) << 8) | (scanRecord[dataPos] & 0xFF);
                        record.mManufacturerData.put(id, extractBytes(scanRecord, dataPos + 2, dataLen - 2));
                    }
                    break;
                default:
                    break;
            }
            // Moves past the type and data bytes; pos has already stepped over the length byte.
            pos += length;
        }
        return record;
    }

    /**
     * 广播中的 UUID 为小端: 16/32 位 UUID 填入基础 UUID, 128 位 UUID 直接转换
     */
    private static ParcelUuid parseUuid(byte[] uuidBytes) {
        if (uuidBytes.length == 16) {
            long lsb = 0, msb = 0;
            // The 16 bytes are little-endian, so bytes 7 down to 0 form the low half and bytes 15
            // down to 8 the high half, which reverses them into UUID order.
            for (int i = 7; i >= 0; i--) {
                lsb = (lsb << 8) | (uuidBytes[i] & 0xFF);
            }
            for (int i = 15; i >= 8; i--) {
                msb = (msb << 8) | (uuidBytes[i] & 0xFF);
            }
            return new ParcelUuid(new UUID(msb, lsb));
        }
        // The bytes are read from the last one backwards, so 0F 18 gives 0x180F.
        long shortUuid = 0;
        for (int i = uuidBytes.length - 1; i >= 0; i--) {
            shortUuid = (shortUuid << 8) | (uuidBytes[i] & 0xFF);
        }
        // The short value fills the top 32 bits of the base's high half, so 0x180F gives
        // 0000180F-0000-1000-8000-00805F9B34FB. The addition acts as an OR because those bits are
        // zero in the base.
        long msb = BASE_UUID.getMostSignificantBits() + (shortUuid << 32);
        return new ParcelUuid(new UUID(msb, BASE_UUID.getLeastSignificantBits()));
    }

    public byte[] getServiceData(ParcelUuid serviceDataUuid) {
        // Returns null when no service data with that UUID was parsed.
        return mServiceData.get(serviceDataUuid);
    }

    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return mManufacturerData.get(manufacturerId);
    }

    /**
     * 字节数组转十六进制字符串 (小写, 每字节两位)
     */
    public static String bytesToHex(byte[] bytes) {
        return ByteUtils.byte2hex(bytes);
    }

    /**
     * 取 src 中从 start 开始的 length 个字节
     */
    public static byte[] extractBytes(byte[] src, int start, int length) {
        // copyOfRange throws when start is past the end of the array, and pads with zeros when the
        // range runs beyond it.
        return Arrays.copyOfRange(src, start, start + length);
    }
}
