package pers.julio.notepad.SuperUtils;

import android.app.Activity;

import com.sydanor.app.Utils.ToastUtilsNew;

/**
 * Toast 工具: showToast / showToastNew 由 ToastUtilsNew 提供
 */
public class ToastUtils extends ToastUtilsNew {

    /**
     * 描述：子线程中显示 (切换到 activity 的主线程)
     */
    public static void showToastInThread(Activity activity, String msg, int ToastTimer) {
        showToastNew(activity, msg, ToastTimer);
    }
}
