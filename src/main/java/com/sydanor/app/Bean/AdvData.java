/*
 * Builds a 17-byte advertising payload for a control group and event, and formats it as labelled
 * hex for logging. The constructor fixes the manufacturer and device ids, and the caller must set
 * userDefine before calling generateArray.
 */
package com.sydanor.app.Bean;

import android.text.TextUtils;

import com.sydanor.app.Utils.MyLogUtil;

import java.nio.ByteBuffer;
import java.util.Formatter;

public class AdvData {
    public int constId;
    public int manufactureId;   ///2字节
    public int deviceId;
    public int ctrlGroupId;
    public byte relay;
    public int eventId;
    public byte[] userDefine;

    public AdvData(int gid, int bse) {
        constId = 0x1502004C;
        manufactureId = 0x5453;
        deviceId = 0x1111;
        ctrlGroupId = gid;
        relay = 0x00;
        eventId = bse;
    }

    /**
     * Layout: 0x07, 0x00, manufactureId and deviceId as low byte then high byte, then one byte
     * each for group, relay and event, then userDefine. That is 9 fixed bytes, so userDefine must
     * be non-null and at most 8 bytes, or put throws. Shorter data leaves trailing zeros. constId
     * is not written.
     */
    public byte[] generateArray() {
        ByteBuffer buffer = ByteBuffer.allocate(17);
        buffer.put((byte) 0x07);
        buffer.put((byte) 0x00);

        buffer.put((byte) (manufactureId & 0xff));
        buffer.put((byte) (manufactureId >> 8 & 0xff));

        buffer.put((byte) (deviceId & 0xff));
        buffer.put((byte) ((deviceId >> 8) & 0xff));

        buffer.put((byte) (ctrlGroupId & 0xff));
        buffer.put((byte) (relay & 0xff));
        buffer.put((byte) (eventId & 0xff));
        buffer.put(userDefine);
        MyLogUtil.e(MyLogUtil.OTP, bytesToHexString(buffer.array(), ":"));
        return buffer.array();
    }

    /**
     * With split ":" the output for gid 1, event 2 starts "07:00:53:54:11:11 【G_ID】01:00:02
     * 【User_Def】": index 6 (group) and index 9 (first userDefine byte) get a label instead of the
     * separator. An empty split gives plain concatenated hex.
     */
    public String bytesToHexString(byte[] src, String split) {
        if (null == src || 0 >= src.length) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder);
        for (int i = 0; i < src.length; i++) {
            if (!TextUtils.isEmpty(split)) {
                if (i == 0) {
                    stringBuilder.append("");
                } else if (i == 6) {
                    stringBuilder.append(" 【G_ID】");
                } else if (i == 9) {
                    stringBuilder.append(" 【User_Def】");
                } else {
                    stringBuilder.append(split);
                }
            }

            formatter.format("%02X", src[i]);
        }
        formatter.flush();
        formatter.close();
        return stringBuilder.toString();
    }
}
