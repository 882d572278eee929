// Stand-in for mPaaS's AudioRecoderParams: a small replacement written from this project's callers.
package com.alipay.streammedia.mmengine.audio;

public class AudioRecoderParams {
    public String savePath;
    public int numberOfChannels;
    public int sampleRate;
    public int encodeBitRate;

    public static AudioRecoderParams createAAC(String savePath) {
        AudioRecoderParams params = new AudioRecoderParams();
        params.savePath = savePath;
        return params;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getNumberOfChannels() {
        return numberOfChannels;
    }
}
