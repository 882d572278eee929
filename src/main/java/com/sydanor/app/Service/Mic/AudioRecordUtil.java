/*
 * Records from the microphone on a background thread and reports a volume figure for each block of
 * samples, about every 150 ms. getNoiseLevel starts one recording at a time, guarded by a static
 * volatile flag. stop clears that flag and releases the shared static recorder.
 */
package com.sydanor.app.Service.Mic;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 功能: 采集麦克风数据并计算音量。
 */
public class AudioRecordUtil {
    private static final String TAG = "AudioRecord";
    private static AudioRecord mAudioRecord;
    private static volatile boolean isGetVoiceRun;
    private static final int SAMPLE_RATE_IN_HZ = 8000;
    /**
     * Minimum buffer size in bytes for 8000 Hz mono 16-bit input; the same number also sets how
     * many shorts are allocated and requested per read.
     */
    private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    public static void getNoiseLevel(AudioRecordListener audioRecordListener) {
        // A second call while a recording runs returns at once, so only one recorder and one
        // thread exist.
        if (isGetVoiceRun) {
            return;
        }
        try{
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
            isGetVoiceRun = true;
            // The thread keeps its own reference because stop() sets the static field to null
            // while the loop may still be running.
            final AudioRecord record = mAudioRecord;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        record.startRecording();
                        short[] buffer = new short[BUFFER_SIZE];
                        while (isGetVoiceRun) {
                            int r = record.read(buffer, 0, BUFFER_SIZE);
                            long v = 0;
                            for (int i = 0; i < r; i++) {
                                v += buffer[i] * buffer[i];
                            }
                            // Mean of the squared samples: for two samples 100 and -100, v is
                            // 20000, the mean is 10000 and the volume is 10 × log10(10000) = 40.
                            double mean = v / (double) r;
                            double volume = 10 * Math.log10(mean);
                            // When read returns zero or a negative error code, the mean is not a
                            // usable number, so no volume is reported.
                            if (r > 0 && audioRecordListener != null){
                                audioRecordListener.onMicVolume(volume);
                            }
                            try {
                                Thread.sleep(150L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void stop() {
        try{
            if (mAudioRecord !=null){
                // Clearing the flag lets the loop end after its current pass, while stop and
                // release run at once on the caller's thread.
                isGetVoiceRun = false;
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
