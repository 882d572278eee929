/*
 * Reads this app's own PackageInfo and turns a lookup failure into "" or 0, so neither getter
 * returns null.
 */
package com.sydanor.app.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 当前 App 的版本信息（来自 PackageManager）
 */
public class AppUtil {

    /**
     * 版本名，例如 "1.0.3"。读不到时返回 ""。
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName can itself be null, which is also mapped to "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 版本号。读不到时返回 0。
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 requests no extra data. On NameNotFoundException the trace is printed and
            // null returned, which both getters turn into defaults.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
