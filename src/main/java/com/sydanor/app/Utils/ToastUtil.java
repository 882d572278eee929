/*
 * Shows short and long toasts from text or string resources. The Context variants go through
 * ToastCompat with the application context. The Activity variants post a plain Toast to the
 * activity's UI thread through runOnUiThread, so they may be called from a worker thread.
 * Resource-id overloads turn the id into plain text and pass it on to the String overloads.
 */
package com.sydanor.app.Utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import me.drakeet.support.toast.ToastCompat;

public class ToastUtil {

    public static final int SHOW_TOAST = 0;
    private static   Context mContext;

    public static void showToast(Context context, int resId) {
        // A styled string resource returns a Spanned; toString keeps only its plain text.
        showToast(context, context.getResources().getText(resId).toString());
    }

    /**
     * The application context keeps the toast from holding the caller's Activity. No bad-token
     * listener: a text toast has no view from API 30 on, and setting one throws.
     */
    public static void showToast(Context context, String text) {
        ToastCompat
                .makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT)
                .show();

    }

    public static void showLongToast(Context context, String text) {
        ToastCompat
                .makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG)
                .show();
    }

    public static void showLongToast(Context context, int resId) {
        showLongToast(context, context.getResources().getText(resId).toString());
    }

    /**
     * 描述：切换到主线程显示，可在子线程中调用
     */
    public static void showToastInThread(final Activity activity, int resId) {
        showToastInThread(activity, activity.getResources().getText(resId).toString());
    }

    /**
     * 描述：切换到主线程显示，可在子线程中调用
     */
    public static void showToastInThread(final Activity activity, final String text) {
        // A null activity shows nothing.
        if (activity == null) return;
        // runOnUiThread runs the Runnable at once when already on the UI thread, and otherwise
        // posts it to that thread's queue.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses a plain Toast with the activity as context, not ToastCompat.
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showLongToastInThread(final Activity activity, int resId) {
        showLongToastInThread(activity, activity.getResources().getText(resId).toString());
    }

    public static void showLongToastInThread(final Activity activity, final String text) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same path as showToastInThread, but with LENGTH_LONG.
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }

}
