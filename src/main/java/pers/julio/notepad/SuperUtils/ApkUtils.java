/*
 * Reports whether an Android app is marked debuggable by testing FLAG_DEBUGGABLE in its
 * ApplicationInfo flags, either for the calling app's own context or for another package looked up
 * by name; any exception yields false.
 */
package pers.julio.notepad.SuperUtils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApkUtils {

    // 判断当前应用程序是否是debug状态
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    // 判断指定包名的应用是否可调试
    public static boolean isApkDebugable(Context context, String packageName) {
        try {
            // getPackageInfo throws when no package by that name is installed, and the empty catch
            // below turns that into false.
            PackageInfo pkginfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (pkginfo != null) {
                return (pkginfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
        } catch (Exception e) {
        }
        return false;
    }

}
