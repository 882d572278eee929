// Stand-in for com.huawei.hms.ml.scan.HmsScan: a small replacement written from this project's callers.
package com.huawei.hms.ml.scan;

public class HmsScan {
    public static final int QRCODE_SCAN_TYPE = 1;
}
