/*
 * Builds hex-string command frames for a BLE device: device info, heartbeat, reboot, network
 * configuration, attribute query and set, and firmware-upgrade packages. Multi-frame payloads are
 * first assembled as one hex string. They are then cut into fixed-width sub-packets and
 * zero-padded at the end. bulidCmd wraps each sub-packet with header 01, a one-byte sequence
 * number whose 0x80 bit marks the last sub-packet, and a CRC8. Heartbeat, reboot and device-info
 * commands are written straight out as single 20-byte frames with sequence 80. OTA callers request
 * packages by index from 0 up to getOtaPkgSize minus one.
 */
package com.sydanor.app.Service.BLE;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.Utils.MyLogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pers.julio.notepad.SuperUtils.CRC8Util;
import pers.julio.notepad.SuperUtils.Conversion;

public class BleCmd {


    /**
     * Command codes and the frame header, each as two hex characters, which is one byte. CMD_FLAG
     * "01" is the value every frame starts with.
     */
    public static final String
            CMD_0 = "00",// 设备信息
            CMD_1 = "01",// 配网
            CMD_2 = "02",// 查询属性
            CMD_3 = "03",// 设置属性
            CMD_4 = "04",// 设备重启
            CMD_5 = "05",//OTA
            CMD_6 = "06",


    CMD_8 = "08", CMD_10 = "0A",
    CMD_FLAG = "01"// 帧头

    ;
    /**
     * 为每个子包添加帧头、包序号（末包加0x80）和CRC8校验
     */
    private static List<String> bulidCmd(String[] datas) {
        List<String> cmds = new ArrayList<>();
        int total = datas.length;
        for (int i = 0; i < total; i++) {
            // Every sub-packet starts with header byte 01, the same value as CMD_FLAG.
            StringBuilder sb = new StringBuilder("01");
            if (total > 0) {
                // The last sub-packet gets i + 128, which sets the top bit. Three sub-packets get
                // sequence bytes 00, 01, 82. A lone sub-packet gets 80, the same as the
                // single-frame commands.
                if (i == total - 1) {
                    sb.append(Conversion.IntToHexStr(i + 128, 2));
                } else {
                    sb.append(Conversion.IntToHexStr(i, 2));
                }
            } else {
                sb.append("80");
            }
            sb.append(datas[i]);
            // The CRC8 covers the header, the sequence byte and the payload, and is appended as
            // the trailing byte of the frame.
            String num = CRC8Util.GetCRC8FromHexStr(sb.toString());
            sb.append(num);
            cmds.add(sb.toString());
        }
        return cmds;
    }
    /**
     * 34 hex characters are 17 payload bytes. With header, sequence and CRC, each frame is 20
     * bytes, the same length as the hand-built single frames below.
     */
    public static final int MAX_STR_LEN = 34;
    /**
     * Firmware bytes carried per OTA package, before the package header and MTU splitting.
     */
    public static final int OTA_LEN = 251;
    /**
     * Splits an OTA package using a width taken from the MTU instead of MAX_STR_LEN.
     */
    private static List<String> buildCmdFromDataHex(String hexStr, int mtu) {
        MyLogUtil.e(MyLogUtil.OTA,  "【李明】==> " + hexStr +"  "+( mtu));
        MyLogUtil.e("BK升级","【李明】==> " + hexStr +"  "+( mtu));

        // 每个子包的十六进制字符数：(MTU - 3) 字节
        int subLen = mtu * 2 - 6;
        StringBuilder sb = new StringBuilder(hexStr);
        // Ceiling division with zero padding. For a full 251-byte OTA package the payload is 255
        // bytes, or 510 hex chars. At mtu 247, subLen is 488, giving 1 full sub-packet plus 22
        // leftover chars. That makes 2 sub-packets, with 466 zeros appended.
        int subPkgSize = sb.length() / subLen;
        int fillLen = sb.length() % subLen;
        MyLogUtil.e("BK升级","【李明】数据 " + sb.length() + "  " + subLen);
        MyLogUtil.e( MyLogUtil.OTA,  "【李明】数据 " + sb.length() + "  " + subLen);
        if (fillLen > 0) {
            subPkgSize++;
            int fillLenBase = (subLen) - fillLen;
            for (int i = 0; i < fillLenBase; i++) {
                sb.append("0");
            }
        }
        MyLogUtil.e("BK升级","【李明】11111==> " + subPkgSize + "  " + fillLen);
        MyLogUtil.e(MyLogUtil.OTA, "【李明】11111==> " + subPkgSize + "  " + fillLen);
        String completeHexStr = sb.toString();
        String[] subPkgs = new String[subPkgSize];
        for (int i = 0; i < subPkgSize; i++) {
            // After padding, the string length is an exact multiple of subLen, so no substring
            // runs past the end.
            subPkgs[i] = completeHexStr.substring(subLen * i, (subLen * i) + subLen);
            MyLogUtil.e("BK升级","【李明】2222==> " + subPkgs[i] );
            MyLogUtil.e(MyLogUtil.OTA,  "【李明】2222==> " + subPkgs[i]);
        }
        MyLogUtil.e("BK升级", "【李明】333333==> " + sb.toString());
        MyLogUtil.e( MyLogUtil.OTA,  "【李明】333333==> " + sb.toString());
        MyLogUtil.e( MyLogUtil.OTA,  "【子包数据】==> SubPkgSize= " + subPkgSize + ", Mtu= " + mtu);
        // Separate bulidCmd calls build the logged lists. The list that is returned comes from the
        // final call.
        MyLogUtil.e("BK升级", "【李明】444444==> " + bulidCmd(subPkgs));
        MyLogUtil.e( MyLogUtil.OTA,  "【李明】444444==> " + bulidCmd(subPkgs));
        return bulidCmd(subPkgs);
    }
    /**
     * Same splitting at 34 hex characters per sub-packet. An empty hexStr gives zero sub-packets
     * and so an empty list.
     */
    private static List<String> buildCmdFromDataHex(String hexStr) {
        StringBuilder sb = new StringBuilder(hexStr);
        int subPkgSize = sb.length() / MAX_STR_LEN;
        int fillLen = sb.length() % MAX_STR_LEN;
        if (fillLen > 0) {
            subPkgSize++;
            int fillLenBase = MAX_STR_LEN - fillLen;
            for (int i = 0; i < fillLenBase; i++) {
                sb.append("0");
            }
        }
        String completeHexStr = sb.toString();
        String[] subPkgs = new String[subPkgSize];
        for (int i = 0; i < subPkgSize; i++) {
            subPkgs[i] = completeHexStr.substring(MAX_STR_LEN * i, (MAX_STR_LEN * i) + MAX_STR_LEN);
        }
        return bulidCmd(subPkgs);
    }

    /**
     * Holds the formatted timestamp from the most recent DevInfoCmd0 call.
     */
    private static String timeHex;

    /**
     * 发送心跳包:服务时间
     */
    public static String KeepHeartCmd8() {
        // Current time in whole seconds, cast to int and formatted as 8 hex chars (4 bytes).
        String timehex = Conversion.IntToHexStrLit((int) (System.currentTimeMillis() / 1000), 8);
        StringBuilder sb = new StringBuilder();
        // Header 01, sequence 80 (single and last frame), command 08, length 04, then the 4 time
        // bytes.
        sb.append(CMD_FLAG).append("80").append(CMD_8).append("04" + timehex);
        // Zero fill brings the frame to 19 bytes before the CRC, so with the CRC it is 20 bytes
        // long.
        sb.append("0000000000");
        sb.append("0000000000");
        sb.append("00");
        String num = CRC8Util.GetCRC8FromHexStr(sb.toString());
        sb.append(num);
        return sb.toString();
    }

    /**
     * 设备重启：这时模组必须回应
     */
    public static String ResetDevCmd4() {
        StringBuilder sb = new StringBuilder();
        // Header 01, sequence 80, command 04, then bytes 01 01. Thirteen zero bytes follow to
        // reach 19 bytes before the CRC.
        sb.append(CMD_FLAG).append("80").append("040101");
        sb.append("0000000000");
        sb.append("0000000000000000");
        sb.append("00");
        String num = CRC8Util.GetCRC8FromHexStr(sb.toString());
        sb.append(num);
        return sb.toString();
    }

    /**
     * 获取设备信息
     *
     * @param time 时间戳
     */
    public static String DevInfoCmd0(int time) {
        // Also stores the formatted time in the static timeHex field.
        String timehex = timeHex = Conversion.IntToHexStrLit(time, 8);
        StringBuilder sb = new StringBuilder();
        // Command 00 with length 04, then the 4-byte timestamp. The padding that follows matches
        // the heartbeat layout.
        sb.append(CMD_FLAG).append("80").append("0004" + timehex);
        sb.append("0000000000");
        sb.append("0000000000");
        sb.append("00");
        String num = CRC8Util.GetCRC8FromHexStr(sb.toString());
        sb.append(num);
        return sb.toString();
    }


    /**
     * Ceiling of data.length / 251. For example, 600 bytes give 2 full packages plus 98 bytes, so
     * 3. Empty data gives 0.
     */
    public static int getOtaPkgSize(byte[] data) {
        int pkgSize = data.length / OTA_LEN;
        if (data.length % OTA_LEN > 0) {
            pkgSize++;
        }
        return pkgSize;
    }

    /**
     * Builds the frames for one OTA package, chosen by index, so callers step index through the
     * whole image.
     */
    public static List<String> FwUpgradeCmd5(byte[] data, int index, int mtu) {
        int pkgSize = data.length / OTA_LEN;
        // If the length divides evenly, the last package is a full 251 bytes. For example, 502
        // bytes give pkgSize 2 and lastLen 251.
        int lastLen = data.length % OTA_LEN;
        if (lastLen > 0) {
            pkgSize++;
        } else {
            lastLen = OTA_LEN;
        }

        int lastPkgIndex = pkgSize - 1;
        // An index past the last package returns null, so callers must check for it. Empty data
        // gives lastPkgIndex -1, so index 0 also returns null.
        if (index > lastPkgIndex) {
            MyLogUtil.e(MyLogUtil.OTA, "【OTA_数据】 包越界  index= " + index + ", PkgSize= " + pkgSize);
            MyLogUtil.e("BK升级", "【OTA_数据】 包越界  index= " + index + ", PkgSize= " + pkgSize);
            return null;
        }
        byte[] OtaBuf = null;
        if (index == lastPkgIndex) {
            OtaBuf = new byte[lastLen];
            System.arraycopy(data, index * OTA_LEN, OtaBuf, 0, lastLen);

            // The copy above uses the plain index for the offset. Only afterwards is bit 15 set to
            // flag the final package, so index 2 becomes 0x8002 in the sequence field.
            index |= 0x8000;
            MyLogUtil.e("【包序", "【末包】========================================================> Len= " + lastLen + ", PkgIndex= " + index + ", PkgSize= " + pkgSize);
            MyLogUtil.e("BK升级", "【OTA_数据】末包 Len= " + lastLen + ", PkgIndex= " + index + ", PkgSize= " + pkgSize + ", 此为末包");
            MyLogUtil.e(MyLogUtil.OTA, "【OTA_数据】BleCme Len= " + lastLen + ", PkgIndex= " + index + ", PkgSize= " + pkgSize + ", 此为末包");
        } else if (index < lastPkgIndex) {
            int dataLen = OTA_LEN;
            OtaBuf = new byte[dataLen];
            System.arraycopy(data, index * OTA_LEN, OtaBuf, 0, dataLen);
            MyLogUtil.e(MyLogUtil.OTA, "【OTA_数据】BleCme Len= " + OTA_LEN + ", PkgIndex= " + index + ", PkgSize= " + pkgSize);
            MyLogUtil.e("BK升级", "【OTA_数据】BleCme Len= " + OTA_LEN + ", PkgIndex= " + index + ", PkgSize= " + pkgSize);

        }

        StringBuilder sb = new StringBuilder();
        // One length byte is enough because a package holds at most 251 bytes.
        String strLen = Conversion.IntToHexStr(OtaBuf.length, 2);
        String strSeq = Conversion.IntToHexStr(index, 4);
        String strData = Conversion.Bytes2StrHex(OtaBuf);
        // Package layout is command 05, a one-byte data length, a two-byte sequence, then the
        // data. All of it is split by MTU width.
        sb.append("05" + strLen + strSeq + strData);
        MyLogUtil.e("BK升级", "【李明】OTA_数据BleCme LenHex= " + strLen + ", PkgIndexHex= " + strSeq + ", OTA_Buf: " + strData);
        MyLogUtil.e(MyLogUtil.OTA, "【OTA_数据】BleCme LenHex= " + strLen + ", PkgIndexHex= " + strSeq + ", OTA_Buf: " + strData);
        return buildCmdFromDataHex(sb.toString(), mtu);
    }

    /**
     * 配网数据
     */
    public static List<String> ConfigCmd1(String ssid, String pwd, String bssid, String key, String token) {
        Log.e("测试发送数据", "配网_数据:   ");
        StringBuilder config = new StringBuilder();
        // The configuration block starts with byte 0x99.
        config.append(Conversion.IntToHexStr(0x99, 2));

        // Null fields become empty strings, so every field still takes its fixed width in the
        // block.
        String ssidStr = ssid != null ? ssid : "";
        // SSID text as hex, set to 64 hex chars (32 bytes). The password is set to 128 hex chars,
        // the key to 20 and the token to 66.
        String ssidHex = Conversion.AdjustWidthBaseStr(Conversion.StrToStrHex(ssidStr), 64, true);
        config.append(ssidHex);
        MyLogUtil.e(MyLogUtil.Bt, "【配网_数据】 Ssid: " + ssidStr + "    ---------> " + ssidHex);

        String pwdStr = pwd != null ? pwd : "";
        String pwdHex = Conversion.AdjustWidthBaseStr(Conversion.StrToStrHex(pwdStr), 128, true);
        config.append(pwdHex);
        MyLogUtil.e(MyLogUtil.Bt, "【配网_数据】 Pwd: ******");

        // Colons are stripped, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". A missing BSSID
        // becomes 12 zero chars, which keeps the field 6 bytes wide.
        if (bssid != null && !"".equals(bssid)) {
            String[] splitBssids = bssid.split(":");
            String bssidtemp = "";
            StringBuilder bssidBuilder = new StringBuilder();
            for (int i = 0; i < splitBssids.length; i++) {
                bssidtemp = splitBssids[i];
                bssidBuilder.append(bssidtemp);
            }
            config.append(bssidBuilder.toString());
            MyLogUtil.e(MyLogUtil.Bt, "【配网_数据】 Bssid: " + bssid + "  ---------> " + bssidBuilder.toString());
        } else {
            MyLogUtil.e(MyLogUtil.Bt, "【配网_数据】 Bssid: " + bssid + "  ---------> 000000000000");
            config.append("000000000000");
        }

        String keyStr = key != null ? key : "";
        String keyHex = Conversion.AdjustWidthBaseStr(Conversion.StrToStrHex(keyStr), 20, true);
        config.append(keyHex);
        MyLogUtil.e(MyLogUtil.Bt, "【配网_数据】 Key: ******");

        String tokenStr = token != null ? token : "";
        String tokenHex = Conversion.AdjustWidthBaseStr(Conversion.StrToStrHex(tokenStr), 66, true);
        config.append(tokenHex);
        MyLogUtil.e(MyLogUtil.Bt, "【配网_数据】 Token: ******");

        // intValue drops the fractional part of the coordinate, so 31.9 is sent as 31. The
        // longitude below is handled the same way.
        int lat = new Double(Globals.LAT).intValue();
        String latHex = Conversion.IntToHexStrLit(lat, 8);
        config.append(latHex);
        MyLogUtil.e(MyLogUtil.Bt, "【配网_数据】 Lat: " + lat + "    ---------> " + latHex);

        int lng = new Double(Globals.LNG).intValue();
        String lngHex = Conversion.IntToHexStrLit(lng, 8);
        config.append(lngHex);
        MyLogUtil.e(MyLogUtil.Bt, "【配网_数据】 Lng: " + lng + "    ---------> " + lngHex);

        MyLogUtil.e(MyLogUtil.Bt, "【配网_数据】 Data length: " + config.length());

        // The "01" configuration command code goes in front. When each field comes out at its set
        // width, the hex string is 310 chars. That splits into 9 full sub-packets plus 4 chars,
        // padded to make 10 frames.
        return buildCmdFromDataHex("01" + config.toString());
    }

    /**
     * 查询属性
     *
     * @param JsonArrayStr：App提供的索引数组
     * @param dpIds：设备支持的DpId列表
     */
    public static List<String> GetAttrCmd2(String JsonArrayStr, List<Integer> dpIds) {
        // The JSON text is parsed as a list of integer dpIds. If filtering leaves nothing,
        // parseGetAttr returns "" and the result is an empty list.
        String GetAttrPkg = BleCmd.parseGetAttr(JSON.parseArray(JsonArrayStr, Integer.class), dpIds);
        MyLogUtil.e(MyLogUtil.Bt, "【查询_属性】==> GetAttrPkg= " + GetAttrPkg);
        return buildCmdFromDataHex(GetAttrPkg);
    }

    /**
     * 设置属性
     *
     * @param JsonObject   App提供的属性JSON对象
     * @param SubdevDpIds: 设备支持的DpId列表
     */
    public static List<String> SetAttrCmd3(String JsonObject, List<Integer> SubdevDpIds) {
        // Each attribute in the JSON object becomes its own 03 record, and all records are split
        // together into 34-char sub-packets.
        String SetDevAttrPkg = BleCmd.parseSetAttr(JSON.parseObject(JsonObject), SubdevDpIds);
        MyLogUtil.e(MyLogUtil.Bt, "【设置_属性】==> SetDevAttrPkg= " + SetDevAttrPkg);
        return buildCmdFromDataHex(SetDevAttrPkg);
    }

    //关键设置
    private static String parseGetAttr(List<Integer> JsonArrayStr, List<Integer> SubdevDpIds) {
        // Output is "02", then the count of ids, then one byte per id.
        int count = 0;
        StringBuilder sb = new StringBuilder();
        // With filtering on, only supported ids that were also requested are kept, in the
        // supported list's order. Request [1,5,9] against supported [9,1,3] gives 02 02 09 01.
        // Without filtering, every requested id is sent in request order, duplicates included.
        if (Globals.IsDpIdFilter) {
            MyLogUtil.e(MyLogUtil.BtAttr, "【查询_属性】 ======= App过滤, SupportDpIds:" + JSON.toJSON(SubdevDpIds).toString());
            if (SubdevDpIds != null && SubdevDpIds.size() > 0) {
                int dpSize = SubdevDpIds.size();
                for (int i = 0; i < dpSize; i++) {
                    int dptemp = SubdevDpIds.get(i);
                    if (JsonArrayStr.contains(dptemp)) {
                        sb.append(Conversion.IntToHexStr(dptemp, 2));
                        count++;
                    }
                }
            } else {
                // With filtering on and no supported ids, an empty string comes back instead of a
                // zero-count query.
                return "";
            }
        } else {
            MyLogUtil.e(MyLogUtil.BtAttr, "【查询_属性】 ======= App不过滤DpId =======");
            int size = JsonArrayStr.size();
            for (int i = 0; i < size; i++) {
                sb.append(Conversion.IntToHexStr(JsonArrayStr.get(i), 2));
                count++;
            }
        }
        return "02" + Conversion.IntToHexStr(count, 2) + sb.toString();
    }


    //关键设置
    private static String parseSetAttr(Map<String, Object> data, List<Integer> SubdevDpIds) {
        // Each record is 03, a length that counts the dpId byte plus the value, the dpId, then the
        // value. Values that are neither Integer nor String are skipped.
        StringBuilder sb = new StringBuilder();
        if (Globals.IsDpIdFilter) {
            MyLogUtil.e(MyLogUtil.BtAttr, "【设置_属性】 ======= App过滤, SupportDpIds:" + JSON.toJSON(SubdevDpIds).toString());
            if (SubdevDpIds != null && SubdevDpIds.size() > 0) {
                int pkgSize = SubdevDpIds.size();
                for (int i = 0; i < pkgSize; i++) {
                    int key = SubdevDpIds.get(i);
                    String dpKey = Integer.toString(key);
                    if (data.containsKey(dpKey)) {
                        Object value = data.get(dpKey);
                        if (value instanceof Integer) {
                            // int
                            int tmp_value = (int) value;
                            // An int value takes 1, 2 or 4 bytes. For example {"5":300} needs 2
                            // bytes, so the record is 03 03 05 followed by 4 hex chars of 300.
                            int bytes = getIntByteSize(tmp_value);
                            StringBuilder sb_temp = new StringBuilder();
                            sb_temp.append(Conversion.IntToHexStr(key, 2)).append(Conversion.IntToHexStrLit((int) value, bytes * 2));
                            sb.append("03" + Conversion.IntToHexStr(bytes + 1, 2));
                            sb.append(sb_temp.toString());
                        } else if (value instanceof String) {
                            // string
                            String str_value = (String) value;
                            // A string value is treated as hex text that is already encoded, so
                            // its byte length is half its character count. It is copied through as
                            // it stands.
                            int strLen = str_value.length() / 2;
                            StringBuilder sb_temp = new StringBuilder();
                            sb_temp.append(Conversion.IntToHexStr(key, 2)).append(str_value);
                            sb.append("03" + Conversion.IntToHexStr(strLen + 1, 2));
                            sb.append(sb_temp.toString());
                        }
                    }
                }
            } else {
                // With filtering on and no supported ids, the result is empty and no attributes
                // are sent.
                return sb.toString();
            }
        } else {
            MyLogUtil.e(MyLogUtil.BtAttr, "【设置_属性】 ======= App不过滤DpId =======");
            // Records follow the map's key-set order. Every key must parse as an integer, or
            // Integer.parseInt throws NumberFormatException.
            Set<String> keys = data.keySet();
            for (String tmp_index : keys) {
                int key = Integer.parseInt(tmp_index);
                Object value = data.get(tmp_index);
                if (value instanceof Integer) {
                    // int
                    int tmp_value = (int) value;
                    int bytes = getIntByteSize(tmp_value);
                    StringBuilder sb_temp = new StringBuilder();
                    sb_temp.append(Conversion.IntToHexStr(key, 2)).append(Conversion.IntToHexStrLit((int) value, bytes * 2));
                    sb.append("03" + Conversion.IntToHexStr(bytes + 1, 2));
                    sb.append(sb_temp.toString());

                } else if (value instanceof String) {
                    // string
                    String str_value = (String) value;
                    int strLen = str_value.length();
                    strLen = strLen / 2;
                    StringBuilder sb_temp = new StringBuilder();
                    sb_temp.append(Conversion.IntToHexStr(key, 2)).append(str_value);
                    sb.append("03" + Conversion.IntToHexStr(strLen + 1, 2));
                    sb.append(sb_temp.toString());
                }

            }
        }
        Log.e("蓝牙小程序", "【设置_属性】 ======= 返回数值, String:" + sb.toString());
        return sb.toString();
    }

    /**
     * Width thresholds are at most 255 for 1 byte and at most 65535 for 2 bytes. There is no
     * 3-byte case, so 70000 takes 4 bytes.
     */
    private static int getIntByteSize(int value) {
        if (value <= 255) {
            return 1;
        } else if (value <= 65535) {
            return 2;
        } else {
            return 4;
        }
    }
}
