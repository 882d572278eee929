// Stand-in for mPaaS's multimedia LogUtil: a small replacement written from this project's callers.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.image.log;

import android.util.Log;

public class LogUtil {
    private static final LogUtil mAudioLog = new LogUtil("Audio");
    private final String mModule;

    private LogUtil(String module) {
        mModule = module;
    }

    public static LogUtil getAudioLog() {
        return mAudioLog;
    }

    public void D(String tag, String msg) {
        Log.d(mModule + "." + tag, msg);
    }

    public void E(String tag, Throwable t, String msg) {
        Log.e(mModule + "." + tag, msg, t);
    }
}
