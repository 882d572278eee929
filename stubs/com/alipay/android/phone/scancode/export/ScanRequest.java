// Stand-in for mPaaS's ScanRequest: a small replacement written from this project's callers.
package com.alipay.android.phone.scancode.export;

public class ScanRequest {
    private ScanType mScanType;

    public enum ScanType {
        QRCODE
    }

    public void setScanType(ScanType scanType) {
        mScanType = scanType;
    }
}
