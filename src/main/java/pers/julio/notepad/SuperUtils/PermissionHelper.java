/*
 * Probes capabilities by trying to use them: recording audio, opening the camera and querying
 * location providers. The audio and camera checks return true only if the hardware calls succeed,
 * and each releases the device before returning. The location check reports whether GPS or network
 * location is switched on, not whether any location permission is held.
 */
package pers.julio.notepad.SuperUtils;

import android.content.Context;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class PermissionHelper {
    /**
     * 检测录音权限是否开启，
     * 为 true 允许相应操作，为 false 不允许相应操作
     */
    public static boolean isAudioEnable() {
        // 音频获取源
        int audioSource = MediaRecorder.AudioSource.MIC;
        // 设置采样率
        int sampleRateInHz = 8000;
        // 设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        // 音频数据格式:PCM 16位每个样本
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        // 缓冲区字节大小
        int bufferSizeInBytes = 0;
        // Minimum buffer for 8 kHz mono 16-bit PCM. The array below reuses this byte count as a
        // sample count, so the read asks for that many shorts.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);
        short[] audioBuffer = new short[bufferSizeInBytes];
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, bufferSizeInBytes);
        //开始采集
        try {
            // startRecording throws IllegalStateException when the AudioRecord did not initialize.
            // The record is then released and false is returned.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            audioRecord.release();
            return false;
        }
        //读取数据，失败说明没有权限
        boolean enable = true;
        // A single blocking read. Only ERROR_INVALID_OPERATION marks the check as failed; any
        // other result, including other negative error codes, leaves enable true.
        int readSize = audioRecord.read(audioBuffer, 0, audioBuffer.length);
        if (AudioRecord.ERROR_INVALID_OPERATION == readSize) {
            enable = false;
        }
        try {
            //停止采集
            audioRecord.stop();
            //释放资源
            audioRecord.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return enable;
    }

    /**
     * 通过打开摄像头来判定其权限
     *
     * @return 返回该权限是否开启
     */
    public static boolean isCameraEnable() {
        Camera mCamera = null;
        boolean enable;
        try {
            // Camera.open() returns null when there is no back-facing camera. The next line then
            // throws, and the catch turns that into false.
            mCamera = Camera.open();
            mCamera.setDisplayOrientation(90);
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
            enable = true;
        } catch (Exception e) {
            enable = false;
        }
        // Released on both paths so the camera is not held after the check.
        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return enable;
    }

    /**
     * 获得位置服务是否开启
     *
     * @param context 上下文对象
     * @return 是否开启
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True if either provider is enabled.
        return (gps || network);
    }

}
