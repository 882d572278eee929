// Stand-in for com.huawei.hms.hmsscankit.ScanUtil: a small replacement written from this project's callers.
// No scanner here: startScan opens nothing and records the request for a test to read.
package com.huawei.hms.hmsscankit;

import android.app.Activity;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {
    private static volatile int mLastRequestCode = -1;
    private static volatile HmsScanAnalyzerOptions mLastOptions;

    public static void startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        mLastRequestCode = requestCode;
        mLastOptions = options;
    }

    /** The request code of the last startScan, -1 before any. */
    public static int getLastRequestCode() {
        return mLastRequestCode;
    }

    public static HmsScanAnalyzerOptions getLastOptions() {
        return mLastOptions;
    }
}
