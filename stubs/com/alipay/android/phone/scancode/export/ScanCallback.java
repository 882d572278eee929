// Stand-in for mPaaS's ScanCallback: a small replacement written from this project's callers.
package com.alipay.android.phone.scancode.export;

import android.content.Intent;

public interface ScanCallback {
    void onScanResult(boolean isProcessed, Intent result);
}
