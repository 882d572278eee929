// Stand-in for mPaaS's IEncodeOutputHandler: a small replacement written from this project's callers.
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.audio.mini.interf;

public interface IEncodeOutputHandler {
    void handle(byte[] data, int size, boolean isFinal);
}
