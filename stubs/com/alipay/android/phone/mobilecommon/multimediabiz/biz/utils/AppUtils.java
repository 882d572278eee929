// Stand-in for mPaaS's multimedia AppUtils: a small replacement written from this project's callers.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils;

import android.content.ContentResolver;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class AppUtils {
    public static ContentResolver getContentResolver() {
        return LauncherApplicationAgent.getInstance().getApplicationContext().getContentResolver();
    }
}
