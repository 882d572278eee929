// Stand-in for mPaaS's ScanService: a small replacement written from this project's callers.
// There is no camera scanner here: each scan ends unprocessed, with no result, on the main thread.
package com.alipay.android.phone.scancode.export;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ScanService {
    public void scan(Activity activity, ScanRequest request, final ScanCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onScanResult(false, null);
            }
        });
    }
}
