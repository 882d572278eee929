// Stand-in for mPaaS's xmedia Logger: a small replacement written from this project's callers.
package com.alipay.xmedia.common.biz.log;

import android.util.Log;

public class Logger {
    public static void D(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void E(String tag, Throwable t, String msg) {
        Log.e(tag, msg, t);
    }
}
