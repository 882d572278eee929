// Stand-in for mPaaS's MMNativeEngineApi: a small replacement written from this project's callers.
// The native media engine is not here: nothing is loaded, and each call answers ERROR_NO_ENGINE.
package com.alipay.streammedia.mmengine;

import com.alipay.streammedia.mmengine.audio.AudioRecoderParams;

public class MMNativeEngineApi {
    private static final int ERROR_NO_ENGINE = -1;

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public int audioEncoderInit(AudioRecoderParams params) {
        return ERROR_NO_ENGINE;
    }

    public int audioEncoder4AAC(byte[] data, int size, long pts) {
        return ERROR_NO_ENGINE;
    }

    public void audioEncoderDestory() {
    }
}
