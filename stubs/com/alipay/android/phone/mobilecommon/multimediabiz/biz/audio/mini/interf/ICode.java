// Stand-in for mPaaS's ICode: a small replacement written from this project's callers (AACPtsCoder).
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.audio.mini.interf;

import com.alipay.android.phone.mobilecommon.multimediabiz.biz.audio.mini.bean.EncodeConfig;

public interface ICode {
    int openAudioEncoder(EncodeConfig encodeConfig);

    int encodeAudio(short[] inputShortData, int inputShortSize, byte[] encodeDstOutputByteData, int maxAllocateByteSize,
                    long dataTimeOffset, long dataPacketTime);

    void closeAudioEncoder(byte[] dstOutputByteData, IEncodeOutputHandler saveHandler);

    byte[] makeBuffer(EncodeConfig encodeConfig);
}
