/*
 * Feeds PCM audio to the native engine's AAC encoder and rewrites each caller timestamp before
 * passing it on. Every encode overload records the first nonzero pts as startTime and smooths the
 * pts through adjustPts, which keeps running state in baseTime and sampleCount. The result is sent
 * relative to startTime. audioEncoderInit has to run first, because it sets sampleRate, the
 * divisor in adjustPts.
 */
package com.alipay.android.phone.mobilecommon.multimediabiz.biz.audio.mini.encode;

import com.alipay.streammedia.mmengine.MMNativeEngineApi;
import com.alipay.streammedia.mmengine.MMNativeException;
import com.alipay.streammedia.mmengine.audio.AudioRecoderParams;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AACPts {
    private MMNativeEngineApi engine;
    private int sampleRate;
    private int channelCount;
    private long pts;
    private long baseTime = 0;
    private long sampleCount = 0;
    private long startTime = 0L;

    public AACPts(MMNativeEngineApi engine) {
        super();
        this.engine = engine;
    }

    /**
     * Returns the sample-count clock, baseTime plus sampleCount/sampleRate in microseconds, unless
     * the incoming pts is at least two packet durations ahead, in which case the clock restarts at
     * pts. Example at 44100 Hz with 1024 samples: duration is 23219. With an expected value of
     * 100000, an input of 110000 becomes 100000, while 150000 (50000 ahead) resets baseTime to
     * 150000.
     */
    private long adjustPts(long pts, long numSamples) {
        long duration = numSamples * 1000 * 1000 / sampleRate; //us

        if (sampleCount == 0) {
            baseTime = pts;
            sampleCount = 0;
        }

        long expectedPts = baseTime + sampleCount * 1000 * 1000 / sampleRate;
        if ((pts - expectedPts) >= duration * 2) {
            baseTime = pts;
            sampleCount = 0;
        } else {
            pts = expectedPts;
        }
        sampleCount += numSamples;

        return pts;
    }

    public int audioEncoderInit(AudioRecoderParams audioConfig) throws MMNativeException {
        try {
            this.sampleRate = audioConfig.getSampleRate();
            this.channelCount = audioConfig.getNumberOfChannels();
            return this.engine.audioEncoderInit(audioConfig);
        } catch (Error e) {
            throw new MMNativeException(MMNativeException.NativeExceptionCode.RUNTIME_ERROR, e);
        }
    }

    public int audioEncoder4AAC(short[] data, int size, long pts) throws MMNativeException {
        try {
            // Shorts are packed little-endian into a buffer sized for the whole array, and only
            // the first size*2 bytes are passed to the engine by length.
            ByteBuffer buffer = ByteBuffer.allocate(data.length * 2);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.asShortBuffer().put(data);
            ((Buffer) buffer).limit(size * 2);
            byte[] src = buffer.array();

            // 0 doubles as "unset", so a first pts of 0 leaves the origin open for the next call.
            if (startTime == 0L) {
                startTime = pts;
            }

            // size counts interleaved shorts, so stereo input is halved to get per-channel frames.
            long numSamples = size / (channelCount == 1 ? 1 : 2);
            this.pts = adjustPts(pts, numSamples) - startTime;
            int ret = this.engine.audioEncoder4AAC(src, size * 2, this.pts);
            if (ret < 0) {
                throw new MMNativeException(ret);
            }
            return ret;
        } catch (MMNativeException e) {
            throw e;
        } catch (Exception e) {
            throw new MMNativeException(MMNativeException.NativeExceptionCode.RUNTIME_ERROR, e);
        }
    }

    public int audioEncoder4AAC(short[] data, int size, long delaInMicroSeconds, long pts)
        throws MMNativeException {
        try {
            ByteBuffer buffer = ByteBuffer.allocate(data.length * 2);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.asShortBuffer().put(data);
            ((Buffer) buffer).limit(size * 2);
            byte[] src = buffer.array();

            if (startTime == 0L) {
                startTime = pts;
            }

            long numSamples = size / (channelCount == 1 ? 1 : 2);
            // Works like the other short overload, except that delaInMicroSeconds divided by 1000
            // is taken off pts before smoothing.
            this.pts = adjustPts(pts - delaInMicroSeconds / 1000, numSamples) - startTime;
            int ret = this.engine.audioEncoder4AAC(src, size * 2, this.pts);
            ((Buffer) buffer).clear();

            if (ret < 0) {
                throw new MMNativeException(ret);
            }
            return ret;
        } catch (Error e) {
            throw new MMNativeException(MMNativeException.NativeExceptionCode.RUNTIME_ERROR, e);
        }
    }

    public int audioEncoder4AAC(byte[] data, int size, long pts) throws MMNativeException {
        try {
            if (startTime == 0L) {
                startTime = pts;
            }

            long numSamples = size / 2;
            this.pts = adjustPts(pts, numSamples) - startTime;
            int ret = this.engine.audioEncoder4AAC(data, size, this.pts);
            if (ret < 0) {
                throw new MMNativeException(ret);
            }
            return ret;
        } catch (Error e) {
            throw new MMNativeException(MMNativeException.NativeExceptionCode.RUNTIME_ERROR, e);
        }
    }

}
