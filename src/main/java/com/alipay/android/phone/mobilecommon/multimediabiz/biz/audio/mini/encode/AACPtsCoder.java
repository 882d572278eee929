/*
 * Adapts the ICode encoder interface to AACPts, which writes AAC to the file at the config's save
 * path. openAudioEncoder loads the native libraries, creates the engine and initialises it from
 * the EncodeConfig. encodeAudio pushes each PCM chunk through AACPts. closeAudioEncoder destroys
 * the engine and then hands the finished file's bytes to the output handler in one call. The calls
 * are expected in that order, and encodeAudio encodes nothing while nativeEngine or ptsEncoder is
 * null.
 */
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.audio.mini.encode;

import com.alipay.android.phone.mobilecommon.multimediabiz.biz.audio.mini.bean.EncodeConfig;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.audio.mini.interf.ICode;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.audio.mini.interf.IEncodeOutputHandler;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.image.log.LogUtil;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils.FileUtils;
import com.alipay.streammedia.mmengine.MMNativeEngineApi;
import com.alipay.streammedia.mmengine.MMNativeException;
import com.alipay.streammedia.mmengine.audio.AudioRecoderParams;

public class AACPtsCoder implements ICode {
    private MMNativeEngineApi nativeEngine = null;
    private AACPts          ptsEncoder;
    private EncodeConfig    config;

    @Override
    public int openAudioEncoder(EncodeConfig encodeConfig) {
        int ret = -1;
        // The do/while(false) returns from its first pass.
        do {
            try {
                MMNativeEngineApi.loadLibrariesOnce(null);

                nativeEngine = new MMNativeEngineApi();

                this.config = encodeConfig;
                AudioRecoderParams audioRecoderParams = AudioRecoderParams.createAAC(config.getSavePath());
                audioRecoderParams.numberOfChannels = encodeConfig.getNumberOfChannel();
                audioRecoderParams.sampleRate = encodeConfig.getSampleRate();
                audioRecoderParams.encodeBitRate = encodeConfig.getEncodeBitRate();

                ptsEncoder = new AACPts(nativeEngine);
                ret = ptsEncoder.audioEncoderInit(audioRecoderParams);

            } catch (MMNativeException e) {
                LogUtil.getAudioLog().D("AACPtsCoder", "openAudioEncoder e=" + e.toString());
                ret = -1;
            }
            return ret;

        } while (false);
    }

    @Override
    public int encodeAudio(short[] inputShortData, int inputShortSize, byte[] encodeDstOutputByteData, int maxAllocateByteSize, long dataTimeOffset,
            long dataPacketTime) {
        int codeSize = 0;
        boolean hungry = true;

        try {
            while (nativeEngine != null && ptsEncoder != null && hungry) {
                // A positive dataTimeOffset selects the overload that subtracts a delay from
                // dataPacketTime.
                if (dataTimeOffset > 0) {
                    codeSize = ptsEncoder.audioEncoder4AAC(inputShortData, inputShortSize, dataTimeOffset, dataPacketTime);
                } else {
                    codeSize = ptsEncoder.audioEncoder4AAC(inputShortData, inputShortSize, dataPacketTime);
                }
                // A return of 2 makes the loop sleep 200 ms and resubmit the same chunk, with no
                // retry limit. Any other non-negative value ends the loop, and a negative one
                // surfaces as MMNativeException and yields -1.
                if (codeSize != 2) {
                    hungry = false;
                } else {// 返回2时稍后重试
                        try {
                            Thread.currentThread().sleep(200);
                        } catch (Exception e) {
                            LogUtil.getAudioLog().E("AACPtsCoder", e, ">>>>sleep error ");
                        }
                }
            }
        } catch (Exception e) {
            LogUtil.getAudioLog().D("AACPtsCoder", "encodeAudio exp codesize=" + maxAllocateByteSize);
            return -1;
        }
        // Returns maxAllocateByteSize, or -1 if the encoder throws.
        // encodeDstOutputByteData is never written.
        return maxAllocateByteSize;
    }

    @Override
    public void closeAudioEncoder(byte[] dstOutputByteData, IEncodeOutputHandler mSaveHandler) {
        if (nativeEngine != null) {
            try {
                // The saved file is read only after the native encoder has been destroyed.
                nativeEngine.audioEncoderDestory();
                if (mSaveHandler != null && config != null) {
                    byte[] saveData = FileUtils.file2Bytes(config.getSavePath());
                    if (saveData != null) {
                        // The whole file is passed in a single handle call with the flag set to
                        // true.
                        mSaveHandler.handle(saveData, saveData.length, true);
                    }
                }
            } catch (Exception e) {
                LogUtil.getAudioLog().D("AACPtsCoder", "closeAudioEncoder e=" + e.toString());
            }
        }
    }

    @Override
    public byte[] makeBuffer(EncodeConfig encodeConfig) {
        // Always a fixed 4096-byte buffer; encodeConfig is ignored.
        return new byte[4096];
    }
}
