// Stand-in for com.huawei.hms.hmsscankit.ScanUtil: a small replacement written from this project's callers.
// No camera here: startScan records the request and, as the scanner's page would on closing, hands the
// caller's onActivityResult the text that a run gave it (setNextText), or a cancelled result without one.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.lang.reflect.Method;

public class ScanUtil {
    public static final String RESULT = "SCAN_RESULT";

    private static volatile int mLastRequestCode = -1;
    private static volatile HmsScanAnalyzerOptions mLastOptions;
    private static volatile String mNextText;

    public static void startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        mLastRequestCode = requestCode;
        mLastOptions = options;
        String text = mNextText;
        mNextText = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                result.setAccessible(true);
                result.invoke(activity, requestCode, text == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                        text == null ? null : new Intent().putExtra(RESULT, new HmsScan(text)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The text that the next scan reads from a code (as a run gives it); none: the scan is cancelled. */
    public static void setNextText(String text) {
        mNextText = text;
    }

    /** The request code of the last startScan, -1 before any. */
    public static int getLastRequestCode() {
        return mLastRequestCode;
    }

    public static HmsScanAnalyzerOptions getLastOptions() {
        return mLastOptions;
    }
}
