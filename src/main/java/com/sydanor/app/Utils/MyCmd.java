/*
 * Builds the text commands sent for a device: buildMsg makes a one-line JSON envelope with cmd,
 * pv, sn and msg fields, and buildCmd wraps it in a publish request addressed to the device's
 * control topic.
 */
package com.sydanor.app.Utils;

import com.sydanor.app.Bean.New.BaseDevice;

public class MyCmd
{
    public static String buildCmd(BaseDevice dev, int msg_id, String ctrl_seq, String dps_json, boolean print)
    {
        StringBuilder cmd = new StringBuilder();
        cmd.append("cmd=publish"           );
        cmd.append("&device_id=");  cmd.append(dev.getDeviceId());
        cmd.append("&topic=control");  cmd.append("_"); cmd.append(dev.getDeviceId());
        cmd.append("&device_key=");
        cmd.append(dev.getDeviceKey());
        cmd.append("&message=");
        // The message already ends in CRLF, so the whole command ends in two CRLF pairs.
        cmd.append(buildMsg(msg_id, ctrl_seq, dps_json, false));
        cmd.append("\r\n");//需要换行

        if (print)
        {
            // 日志中不输出device_key
            MyLogUtil.e(MyLogUtil.JSAPI, "=== 发送Cmd= " + cmd.toString().replace("&device_key=" + dev.getDeviceKey(), "&device_key=***"));
        }

        return cmd.toString();
    }


    public static String buildMsg(int msg_id, String ctrl_seq, String dps_json, boolean print)
    {
        // The five-argument overload takes dps_json before ctrl_seq; this call reorders them and
        // uses protocol version 0.
        return buildMsg(msg_id, dps_json, ctrl_seq, print, 0);
    }

    public static String buildMsg(int msg_id, String dps_json, String ctrl_seq, boolean print, int protocol_version)
    {
        StringBuilder msg = new StringBuilder();
        /*
        "{\"cmd\":14,\"pv\":0,\"sn\":\"11278\",\"msg\":{\"key1\":223,\"key2\":1,\"MessageType\":8}}\r\n"
         */

        msg.append("{");

        msg.append("\"cmd\":");     msg.append(msg_id);

        msg.append(",");
        msg.append("\"pv\":");      msg.append(protocol_version);
        msg.append(",");
        msg.append("\"sn\":");      msg.append("\"").append(ctrl_seq).append("\"");

        msg.append(",");
        // dps_json is inserted raw, so it must already be a JSON value; e.g. 14, "11278",
        // {"key1":223} gives {"cmd":14,"pv":0,"sn":"11278","msg":{"key1":223}} plus CRLF.
        msg.append("\"msg\":");     msg.append("").append(dps_json).append("");

        msg.append("}");

        msg.append("\r\n");//需要换行
        if (print)
        {
            MyLogUtil.e(MyLogUtil.JSAPI, "=== 发送Msg= " + msg.toString());
        }

        return msg.toString();
    }
}
