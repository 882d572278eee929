package pers.julio.notepad.SuperUtils;

import android.util.Log;

/**
 * 日志工具: 子类(如 MyLogUtil)在此之上定义自己的 Tag
 */
public class LogUtils {

    // 通用 Tag
    public static String KEY = "【Key";

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
