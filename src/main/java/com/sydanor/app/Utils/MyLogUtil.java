/*
 * Extends the notepad LogUtils with a DEBUG switch, a device id for tracing, and a set of public
 * static string tags that each start with 【 and mark which area a log line comes from. The tags
 * are plain mutable strings, not constants, and several share one value, so their lines cannot be
 * told apart by tag.
 */
package com.sydanor.app.Utils;

import pers.julio.notepad.SuperUtils.LogUtils;

public class MyLogUtil extends LogUtils
{
    //调试信息
    public static boolean DEBUG;

    // Tag: 自定义缩写
    public static String DD             = "【DD";
    public static String Debug          = "【DDD";
    /**
     * Same value as CONF below.
     */
    public static String Conf           = "【Conf";
    public static String DEV            = "【Dev";
    public static String TIME           = "【T_";
    /**
     * Same value as STATE below.
     */
    public static String SCAN           = "【S_";
    public static String JL             = "【JL";
    public static String TEMP           = "【Temp";
    /**
     * JSAPI is the tag MyCmd uses when it logs sent commands and messages.
     */
    public static String JSAPI          = "【J_";
    public static String BtS          = "【Bs";
    public static String BtT          = "【Bt";
    /**
     * Same value as F below.
     */
    public static String FRAG          = "【F_";
    public static String BtR          = "【Br";
    public static String BtB          = "【Bb";
    public static String BtF          = "【Bf";
    public static String BtAttr          = "【Ba";
    public static String CONF          = "【Conf";
    public static String Adapter          = "【adapter";
    public static String TEST          = "【Test";
    public static String Heart          = "【H_";
    public static String UDP            = "【U_";
    public static String OTP            = "【O_";
    public static String GROUP_ID       = "【Gid";
    public static String CMD       = "【Cmd";
    public static String P       = "【P_";
    public static String Mic       = "【M_";
    public static String Permission       = "【Permission";
    public static String Bt       = "【B_";
    public static String Bt2       = "【B2_";
    public static String TIMEOUT    = "【TO";
    public static String TIMER      = "【TT";
    public static String STATE      = "【S_";
    public static String APP      = "【A_";
    public static String NET      = "【N_";
    public static String MusicState = "【Mus";
    public static String CRASH       = "【Crash";
    public static String TIMEZONE       = "【TZ";
    public static String BtPkg      = "【BPkg";
    public static String BtConf      = "【BConf";
    public static String OTA      = "【BOA";
    public static String Music      = "【Mu";
    public static String Page      = "【Page";
    public static String SUBSCRIBE  = "【SU";
    public static String F  = "【F_";
    public static String Mtu  = "【Mtu";

    public static String ALPHA  = "【Alpha";
    public static String UPGRADE  = "【Upgrade";

    // 用来追踪某个设备的Log
    public static String TraceDevID = "";
}
