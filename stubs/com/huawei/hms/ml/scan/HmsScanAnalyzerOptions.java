// Stand-in for com.huawei.hms.ml.scan.HmsScanAnalyzerOptions: a small replacement written from this project's callers.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
    public final int[] scanTypes;

    private HmsScanAnalyzerOptions(int[] scanTypes) {
        this.scanTypes = scanTypes;
    }

    public static class Creator {
        private int[] mScanTypes = new int[0];

        public Creator setHmsScanTypes(int... scanTypes) {
            mScanTypes = scanTypes;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(mScanTypes);
        }
    }
}
