/*
 * Shows toasts through ToastCompat with a caller-chosen duration flag, and logs where a toast
 * cannot be shown. showToast displays only when called on the main thread and otherwise just logs.
 * showToastNew moves the call onto the activity's UI thread when needed. Both end in
 * ShowToastCompat, which clamps the duration and logs bad-token errors.
 */
package com.sydanor.app.Utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import me.drakeet.support.toast.BadTokenListener;
import me.drakeet.support.toast.ToastCompat;

public class ToastUtilsNew {

    public static void showToast(Context mContext,int msgId, int ToastTimer) {
        // Styled string resources are converted to plain text.
        showToast(mContext, mContext.getResources().getText(msgId).toString(), ToastTimer);
    }

    public static void showToast(Context mContext,String msg, int ToastTimer) {
        // Compares the current thread with the main looper's thread. From any other thread no
        // toast appears, only a log line.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ShowToastCompat(mContext, msg, ToastTimer);
        } else {
            MyLogUtil.e(MyLogUtil.KEY,"【注!!!】==> ShowToast 只支持在主线使用------------------------------------");
        }
    }

    public static void showToastNew(Activity activity, int msgId, int ToastTimer) {
        showToastNew(activity, activity.getResources().getText(msgId).toString(), ToastTimer);
    }
    
    /**
     * 描述：这是子线程也可以显示出来
     */
    public static void showToastNew(final Activity activity,final String msg, final int ToastTimer){
            //如果是主线程，直接显示
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                // Already on the main thread, so the toast is shown directly without posting.
                ShowToastCompat(activity, msg, ToastTimer);
            } else {
                //在子线程里切换到主线程显示
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowToastCompat(activity, msg, ToastTimer);
                    }
                });
            }
    }


    /**
     *  描述：通过ToastCompat显示，时长大于1时按长时间显示，BadToken异常时记录日志
     */
    private static void ShowToastCompat(Context mContext, String msg, int ToastTimer) {

        // Any value above 1 becomes 1, which is Toast.LENGTH_LONG, and 0 stays Toast.LENGTH_SHORT.
        // Example: 5 becomes 1, and 0 stays 0.
        ToastTimer=(ToastTimer <= 1) ? ToastTimer :1;

        // The listener receives the toast when showing it hits a bad window token, and only logs
        // it.
        ToastCompat.makeText(mContext, msg, ToastTimer)
                .setBadTokenListener(new BadTokenListener() {
                    @Override
                    public void onBadTokenCaught(Toast toast) {
                        MyLogUtil.e(MyLogUtil.KEY,"【注!!!】==> BadToken: " + toast.toString());
                    }
                })
                .show();
    }




}
