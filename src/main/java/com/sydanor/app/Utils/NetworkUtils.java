/*
 * Answers connectivity questions from ConnectivityManager: availability and type come from the
 * active network, while the wifi and mobile checks look up that network type directly, whether or
 * not it is active.
 */
package com.sydanor.app.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

    /** 网络类型：无网络 */
    private static final int NETWORK_NONE = 0;
    /** 网络类型：WiFi */
    private static final int NETWORK_WIFI = 1;
    /** 网络类型：移动网络 */
    private static final int NETWORK_MOBILE = 2;

    /**
     * Null when the service is missing or no network is active; callers treat null as no network.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 判断是否有网络连接
     */
    public static boolean isNetWorkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 同 isNetWorkAvailable（另一种拼写）
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetWorkAvailable(context);
    }

    /**
     * 当前网络类型：0 无网络，1 WiFi，2 移动网络
     */
    public static int getNetWorkType(Context context) {
        // Only a connected active network counts. Other types, e.g. ethernet, give NETWORK_NONE
        // (0) even though isNetWorkAvailable returns true for them.
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_MOBILE;
        }
        return NETWORK_NONE;
    }

    /**
     * 当前使用的网络是否为已连接的 WiFi
     */
    public static boolean isWiFiConnected(Context context) {
        // True only when wifi is the active connected network, unlike isWifiDataEnable, which
        // checks the wifi network even when it is not the active one.
        return getNetWorkType(context) == NETWORK_WIFI;
    }

    /**
     * WiFi 网络是否可用（已连接或正在连接）
     */
    public static boolean isWifiDataEnable(Context context) {
        return isNetworkEnable(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * 移动数据是否可用（已连接或正在连接）
     */
    public static boolean isMobileDataEnable(Context context) {
        return isNetworkEnable(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * getNetworkInfo is null on devices without that network type; a network that is still
     * connecting counts as enabled.
     */
    private static boolean isNetworkEnable(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getNetworkInfo(type);
        return info != null && info.isConnectedOrConnecting();
    }
}
