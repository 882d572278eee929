// Stand-in for a BLE bulb (no radio exists here). AIR, the list of these bulbs, is the default radio of
// the BLE library replacement (cn.com.heaton.blelibrary.ble.BleRadio). A bulb advertises as the app
// expects: name "TT", service data 0xA201 [01][type][pid, 6 ASCII][mac, 6], manufacturer data id 0x0080
// [status, bit0 = provisioned][devId, 10][.. 12 zero bytes][chip at 23]; offers service 0x1910 with write
// 0x2b11 and notify 0x2b10, and answers the app's 20-byte frames (01 | sequence, +0x80 on the last |
// 17 bytes | CRC-8) with frames of the same form: cmd 00 info, 01 provisioning, 02 get / 03 set
// attributes (dpId -> little-endian value; 1 is on/off), 04 reset, 05 OTA packages, 08 heartbeat. Its info gives
// the version it runs: 3.2.1, then that of the last whole image it took (cmd 05, or the vendor OTA's writeOta).
// Tests: BleBulbStandIn bulb = BleBulbStandIn.add("11:22:33:44:55:66", "37326233326131663735", "y7274m");
// (a device id of digits only reads the same in the app's upper- and lower-case hex), then setProvisioned, setChip,
// setAttr, isOn, getAttr, isProvisioned, getSsid, getToken, getOtaBytes, writeOta, isConnected, getReceived
// (whole messages in hex); remove() takes one out of range, clear() all.
package com.sydanor.standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.heaton.blelibrary.ble.BleRadio;
import cn.com.heaton.blelibrary.ble.utils.UuidUtils;
import pers.julio.notepad.SuperUtils.CRC8Util;
import pers.julio.notepad.SuperUtils.Conversion;

public class BleBulbStandIn implements BleRadio.Peer {

    public static final UUID SERVICE = UUID.fromString(UuidUtils.uuid16To128("1910"));
    public static final UUID WRITE = UUID.fromString(UuidUtils.uuid16To128("2b11"));
    public static final UUID NOTIFY = UUID.fromString(UuidUtils.uuid16To128("2b10"));

    private static final List<BleBulbStandIn> mBulbs = new CopyOnWriteArrayList<>();

    /** The bulbs in range. */
    public static final BleRadio AIR = new BleRadio() {
        @Override
        public List<BleRadio.Peer> getPeers() {
            return new ArrayList<BleRadio.Peer>(mBulbs);
        }
    };

    private String mAddress;
    private String mDeviceId;
    private String mProductId;
    private String mProductType = "01";
    private String mChip = "01";
    private boolean IsProvisioned = false;
    private String mSsid;
    private String mToken;
    private int mOtaBytes = 0;
    private String mSoftVer = "3.2.1";
    private ByteArrayOutputStream mImage = new ByteArrayOutputStream();    // the firmware image coming in
    private Map<Integer, String> mAttrs = new LinkedHashMap<>();    // dpId -> value hex, as sent
    private BleRadio.Link mLink;
    private boolean IsNotify = false;
    private byte[] mLastWrite;
    private StringBuilder mMessage = new StringBuilder();
    private List<String> mReceived = new ArrayList<>();

    /** address "11:22:33:44:55:66", deviceId 20 hex chars, productId 6 chars (one the cloud knows). */
    public BleBulbStandIn(String address, String deviceId, String productId) {
        mAddress = address.toUpperCase();
        mDeviceId = deviceId;
        mProductId = productId;
        mAttrs.put(1, "00");
    }

    /** A new bulb in range. */
    public static BleBulbStandIn add(String address, String deviceId, String productId) {
        BleBulbStandIn bulb = new BleBulbStandIn(address, deviceId, productId);
        mBulbs.add(bulb);
        return bulb;
    }

    public static void clear() {
        for (BleBulbStandIn bulb : mBulbs) {
            bulb.remove();
        }
    }

    /** Out of range: no longer advertises; a connection drops. */
    public synchronized void remove() {
        mBulbs.remove(this);
        if (mLink != null) mLink.onDisconnected();
        mLink = null;
    }

    // ---------------------------------------------------------------------------- state for tests

    public synchronized void setProvisioned(boolean provisioned) {
        IsProvisioned = provisioned;
    }

    public synchronized boolean isProvisioned() {
        return IsProvisioned;
    }

    /** The OTA chip it advertises: "01" takes the app's own cmd-05 packages, "00" the vendor OTA (Jieli). */
    public synchronized void setChip(String chip) {
        mChip = chip;
    }

    /** "01" BLE, "02" Wi-Fi + BLE. */
    public synchronized void setProductType(String productType) {
        mProductType = productType;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    /** An int (little-endian value of up to 4 bytes) or the value's hex, or null. */
    public synchronized Object getAttr(int dpId) {
        String hex = mAttrs.get(dpId);
        if (hex == null || hex.length() > 8) return hex;
        byte[] b = Conversion.StrHexToBytes(hex);
        int value = 0;
        for (int i = b.length - 1; i >= 0; i--) {
            value = (value << 8) | (b[i] & 0xFF);
        }
        return value;
    }

    /** A value of 1 byte (the on/off attribute takes 0 or 255). */
    public synchronized void setAttr(int dpId, int value) {
        mAttrs.put(dpId, Conversion.IntToHexStr(value, 2));
    }

    public synchronized boolean isOn() {
        Object on = getAttr(1);
        return on instanceof Integer && (Integer) on != 0;
    }

    public synchronized String getSsid() {
        return mSsid;
    }

    public synchronized String getToken() {
        return mToken;
    }

    public synchronized int getOtaBytes() {
        return mOtaBytes;
    }

    /** A write of the vendor OTA (its own link, outside the BleRadio): the next bytes of a firmware image. */
    public synchronized void writeOta(byte[] data) {
        image(data);
    }

    public synchronized boolean isConnected() {
        return mLink != null;
    }

    public synchronized List<String> getReceived() {
        return new ArrayList<>(mReceived);
    }

    // ---------------------------------------------------------------------------- the peer

    @Override
    public String getAddress() {
        return mAddress;
    }

    @Override
    public String getName() {
        return "TT";
    }

    @Override
    public int getRssi() {
        return -50;
    }

    @Override
    public synchronized byte[] getScanRecord() {
        String mac = mAddress.replace(":", "");
        String serviceData = "01A2" + "01" + mProductType + Conversion.Bytes2StrHex(mProductId.getBytes(StandardCharsets.US_ASCII)) + mac;
        char[] zeros = new char[24];
        Arrays.fill(zeros, '0');
        String specData = "8000" + (IsProvisioned ? "01" : "00") + mDeviceId + new String(zeros) + mChip;
        return Conversion.StrHexToBytes("020106" + "03095454" + adStruct("16", serviceData) + adStruct("FF", specData));
    }

    private static String adStruct(String type, String dataHex) {
        return Conversion.IntToHexStr(dataHex.length() / 2 + 1, 2) + type + dataHex;
    }

    @Override
    public synchronized List<BluetoothGattService> connect(BleRadio.Link link) {
        mLink = link;
        IsNotify = false;
        mMessage.setLength(0);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        return Collections.singletonList(service);
    }

    @Override
    public synchronized void disconnect() {
        mLink = null;
    }

    @Override
    public synchronized boolean setNotify(UUID service, UUID chara, boolean enable) {
        if (!SERVICE.equals(service) || !NOTIFY.equals(chara)) return false;
        IsNotify = enable;
        return true;
    }

    @Override
    public synchronized byte[] read(UUID service, UUID chara) {
        return SERVICE.equals(service) && WRITE.equals(chara) ? mLastWrite : null;
    }

    /** One frame; a bad frame is taken (as a radio would) but dropped. */
    @Override
    public synchronized boolean write(UUID service, UUID chara, byte[] value) {
        if (!SERVICE.equals(service) || !WRITE.equals(chara)) return false;
        mLastWrite = value;
        String frame = Conversion.Bytes2StrHex(value);
        if (frame.length() != 40 || !frame.startsWith("01")
                || !CRC8Util.GetCRC8FromHexStr(frame.substring(0, 38)).equals(frame.substring(38))) {
            return true;
        }
        int seq = Integer.parseInt(frame.substring(2, 4), 16);
        if ((seq & 0x7F) == 0) mMessage.setLength(0);
        mMessage.append(frame, 4, 38);
        if ((seq & 0x80) != 0) {
            String message = mMessage.toString();
            mMessage.setLength(0);
            mReceived.add(message);
            answer(message);
        }
        return true;
    }

    // ---------------------------------------------------------------------------- the protocol

    private void answer(String msg) {
        String cmd = msg.substring(0, 2);
        if (cmd.equals("00")) {
            // soft version x.y.z as z y x 00, each part two decimal digits: 01020300 is 3.2.1
            String[] v = mSoftVer.split("\\.");
            String sv = String.format("%02d%02d%02d00", Integer.parseInt(v[2]), Integer.parseInt(v[1]), Integer.parseInt(v[0]));
            String info = "00" + mDeviceId + mProductType + sv + "01000000" + mAddress.replace(":", "")
                    + Conversion.Bytes2StrHex(mProductId.getBytes(StandardCharsets.US_ASCII));
            reply("00" + Conversion.IntToHexStr(info.length() / 2, 2) + info);
        } else if (cmd.equals("01")) {
            // 01 99 ssid[32] pwd[64] bssid[6] key[10] token[33] lat[4] lng[4]
            mSsid = text(msg, 2, 32);
            mToken = text(msg, 2 + 32 + 64 + 6 + 10, 33);
            IsProvisioned = true;
            reply("010100");
        } else if (cmd.equals("02")) {
            int count = Integer.parseInt(msg.substring(2, 4), 16);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < count && 6 + i * 2 <= msg.length(); i++) {
                int dpId = Integer.parseInt(msg.substring(4 + i * 2, 6 + i * 2), 16);
                sb.append(attr("02", dpId));
            }
            reply(sb.toString());
        } else if (cmd.equals("03")) {
            // repeated 03 <len = 1 + n> <dpId> <value, n bytes>, then zero padding
            StringBuilder sb = new StringBuilder();
            int i = 0;
            while (i + 6 <= msg.length() && msg.startsWith("03", i)) {
                int len = Integer.parseInt(msg.substring(i + 2, i + 4), 16);
                if (len < 2 || i + 4 + len * 2 > msg.length()) break;
                int dpId = Integer.parseInt(msg.substring(i + 4, i + 6), 16);
                mAttrs.put(dpId, msg.substring(i + 6, i + 4 + len * 2));
                sb.append(attr("03", dpId));
                i += 4 + len * 2;
            }
            reply(sb.toString());
        } else if (cmd.equals("04")) {
            IsProvisioned = false;
            reply("040101");
        } else if (cmd.equals("05")) {
            // 05 <len> <seq, 2 bytes, bit15 on the last package> <data, len bytes>
            int len = Integer.parseInt(msg.substring(2, 4), 16);
            mOtaBytes += len;
            if ((Integer.parseInt(msg.substring(4, 8), 16) & 0x7FFF) == 0) mImage.reset();
            image(Conversion.StrHexToBytes(msg.substring(8, 8 + len * 2)));
            reply("050300" + msg.substring(4, 8));
        } else if (cmd.equals("08")) {
            reply("0804" + Conversion.IntToHexStrLit((int) (System.currentTimeMillis() / 1000), 8));
        }
    }

    // Takes the next bytes of a firmware image; a whole one (its size and version in its first 12 bytes) is run.
    private void image(byte[] data) {
        mImage.write(data, 0, data.length);
        byte[] image = mImage.toByteArray();
        if (image.length >= 12 && image.length >= ByteBuffer.wrap(image).getInt()) {
            mSoftVer = text(Conversion.Bytes2StrHex(image), 4, 8);
            mImage.reset();
        }
    }

    private String attr(String cmd, int dpId) {
        String value = mAttrs.get(dpId);
        if (value == null) return "";
        return cmd + Conversion.IntToHexStr(value.length() / 2 + 1, 2) + Conversion.IntToHexStr(dpId, 2) + value;
    }

    // ASCII text of a zero-padded field of len bytes starting at byte from.
    private static String text(String msg, int from, int len) {
        byte[] field = Conversion.StrHexToBytes(msg.substring(from * 2, (from + len) * 2));
        int end = 0;
        while (end < field.length && field[end] != 0) end++;
        return new String(field, 0, end, StandardCharsets.US_ASCII);
    }

    // Cuts the message into 17-byte chunks and notifies one 20-byte frame per chunk.
    private void reply(String msg) {
        if (msg.isEmpty() || mLink == null || !IsNotify) return;
        int count = (msg.length() + 33) / 34;
        StringBuilder sb = new StringBuilder(msg);
        while (sb.length() < count * 34) sb.append('0');
        for (int i = 0; i < count; i++) {
            String frame = "01" + Conversion.IntToHexStr(i == count - 1 ? i + 0x80 : i, 2) + sb.substring(i * 34, i * 34 + 34);
            mLink.onNotify(SERVICE, NOTIFY, Conversion.StrHexToBytes(frame + CRC8Util.GetCRC8FromHexStr(frame)));
        }
    }
}
