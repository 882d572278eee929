/*
 * Brings this app's task to the front when none of its processes is in the foreground.
 * isRunningForeground scans the running processes for one that has foreground importance and the
 * app's main process name. setTopApp checks that first, then asks ActivityManager for up to 100
 * running tasks. It moves the first task whose top activity belongs to this package to the front
 * and stops there.
 */
package pers.julio.notepad.SuperUtils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class OrderHelper {
    /**
     * 把挂起的自己的应用拉出来
     */
    public static void setTopApp(Context context) {
        if (!isRunningForeground(context)) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            /**获得当前运行的task(任务)*/
            List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                    activityManager.moveTaskToFront(taskInfo.id, 0);
                    return;
                }
            }
        }
    }
    /** 判断程序是否在前台运行 */
    public static boolean isRunningForeground (Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        // The main process name from ApplicationInfo is, by default, the package name.
        String currentPackageName = context.getApplicationInfo().processName;
        for (ActivityManager.RunningAppProcessInfo appProcess : processInfos)
        {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(currentPackageName))
            {
                return true;
            }
        }
        return false;
    }
}
