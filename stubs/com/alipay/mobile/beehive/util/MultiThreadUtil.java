// Stand-in for mPaaS's MultiThreadUtil: a small replacement written from this project's callers.
package com.alipay.mobile.beehive.util;

import android.os.Handler;
import android.os.Looper;

public class MultiThreadUtil {
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else new Handler(Looper.getMainLooper()).post(runnable);
    }
}
