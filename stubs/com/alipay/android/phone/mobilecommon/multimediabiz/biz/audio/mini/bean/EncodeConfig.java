// Stand-in for mPaaS's EncodeConfig: a small replacement written from this project's callers.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.audio.mini.bean;

public class EncodeConfig {
    private final String mSavePath;
    private final int mNumberOfChannel;
    private final int mSampleRate;
    private final int mEncodeBitRate;

    public EncodeConfig(String savePath, int numberOfChannel, int sampleRate, int encodeBitRate) {
        mSavePath = savePath;
        mNumberOfChannel = numberOfChannel;
        mSampleRate = sampleRate;
        mEncodeBitRate = encodeBitRate;
    }

    public String getSavePath() {
        return mSavePath;
    }

    public int getNumberOfChannel() {
        return mNumberOfChannel;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getEncodeBitRate() {
        return mEncodeBitRate;
    }
}
