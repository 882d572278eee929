/*
 * Static helpers for scene ids, timezone offsets, opening system settings, login state, version
 * comparison, the current wifi and MD5 hashing.
 */
package com.sydanor.app.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.sydanor.app.Bean.UserBean;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;

/**
 * 杂项工具
 */
public class Utils {

    /**
     * 生成场景 ID：取当前时间（毫秒）的低 31 位，保证为正数
     */
    public static int genSceneId() {
        // Masking clears the sign bit, so the value wraps every 2^31 ms, which is about 24.9 days.
        return (int) (System.currentTimeMillis() & 0x7FFFFFFF);
    }

    /**
     * 手机当前时区相对 UTC 的偏移（小时，可带小数，如 8.0、5.5、-3.5）
     */
    public static float getTimezoneForDohome() {
        // The offset includes daylight saving at this instant; e.g. UTC+5:30 is 19800000 ms, which
        // gives 5.5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
    }

    /**
     * 打开系统 WiFi 设置页
     */
    public static void goToWiFiSettingsView(Context context) {
        startSettings(context, Settings.ACTION_WIFI_SETTINGS);
    }

    /**
     * 打开系统定位设置页
     */
    public static void goToLocationSettingsView(Context context) {
        startSettings(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    private static void startSettings(Context context, String action) {
        Intent intent = new Intent(action);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 已登录：保存有用户且 token 不为空（退出登录时保存的是全空的用户）
     */
    public static boolean isLogin(Context context) {
        UserBean user = MySpUtil.getUser(context);
        // A null user or a null or empty token means not logged in.
        return user != null && !TextUtils.isEmpty(user.getToken());
    }

    /**
     * 新版本 ver 是否比 base 高，逐段按数字比较，例如 "1.0.10" > "1.0.9"
     */
    public static boolean canUpgradeFirmware(String ver, String base) {
        // Splits at literal dots, and missing parts count as 0, so "1.0" equals "1.0.0" and equal
        // versions give false. For "1.0.10" against "1.0.9", the third part decides: 10 > 9 gives
        // true.
        String[] v1 = ver.split("\\.");
        String[] v2 = base.split("\\.");
        int len = Math.max(v1.length, v2.length);
        for (int i = 0; i < len; i++) {
            int n1 = i < v1.length ? parseInt(v1[i]) : 0;
            int n2 = i < v2.length ? parseInt(v2[i]) : 0;
            if (n1 != n2) {
                return n1 > n2;
            }
        }
        return false;
    }

    private static int parseInt(String s) {
        // Non-digits are stripped, so "2b" counts as 2 and "beta" as 0; a digit run beyond int
        // range makes Integer.parseInt throw.
        String digits = s.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * WiFi 是否已连接
     */
    public static boolean isWifiConnect(Context context) {
        return NetworkUtils.isWiFiConnected(context);
    }

    /**
     * 当前连接的 WiFi 名称，系统返回的形式（带双引号，如 "\"MyWifi\""）
     */
    public static String getWifiSSID(Context context) {
        // Taken from the application context; returns null when the service or connection info is
        // missing.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || wifiManager.getConnectionInfo() == null) {
            return null;
        }
        return wifiManager.getConnectionInfo().getSSID();
    }

    /**
     * MD5，32 位小写十六进制
     */
    public static String encodeMD5(String text) {
        try {
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps each signed byte to 0..255, e.g. -1 becomes "ff"; two hex digits
                // for each of 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }
}
