/*
 * Delegates to AppUtil, so it returns "" when package info cannot be read.
 */
package com.sydanor.app.Utils;

import android.content.Context;

/**
 * 版本名，与 AppUtil.getAppVersionName 是同一个值
 */
public class APKVersionCodeUtils {

    public static String getVerName(Context context) {
        return AppUtil.getAppVersionName(context);
    }
}
