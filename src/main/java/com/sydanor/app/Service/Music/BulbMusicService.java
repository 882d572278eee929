/*
 * Bound Android service that plays a list of local audio tracks through BulbMediaPlayer and
 * analyses the output with a Visualizer. Clients use the binder from onBind to load a list, play,
 * toggle, seek or stop, and to register one OnMusicVisualizerCallBack. Player events arrive
 * through the MediaPlayerListener methods: completion advances to the next track with wrap-around,
 * and FFT frames become a peak magnitude and frequency for the callback. The codes set here are 1
 * for preparing started, 2 for stopped, 3 for an empty list, 99 for an error and 1000 for a
 * cancelled permission dialog.
 */
package com.sydanor.app.Service.Music;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sydanor.app.Bean.LocalTrack;
import com.sydanor.app.MyViews.Component.BulbMediaPlayer;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MyLogUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.tbruyelle.rxpermissions2.Permission;

import java.io.File;
import java.util.List;

import pers.julio.notepad.SuperUtils.PermissionHelper;
import pers.julio.notepad.SuperUtils.RxPermissionsUtil;

public class BulbMusicService extends Service implements BulbMediaPlayer.MediaPlayerListener {
    /**
     * Track list shared by all binder methods. playMusicByPos and stop change its contents in
     * place, so the list first handed to initMusics is modified.
     */
    private List<LocalTrack> mMusicList;
    private BulbMusicBinder bulbMusicBinder;
    private BulbMediaPlayer bulbMediaPlayer;
    private OnMusicVisualizerCallBack visualizerCallBack;
    /**
     * currentPos is the index last given to the player; currentVolume and currentFrequency hold
     * the latest waveform and FFT results.
     */
    private int currentPos = 0, currentVolume, currentFrequency;
    private double brightness = 100 / 100d;
    /**
     * Created by the first playSafely call that gets past the file checks, then reused; released
     * only in onDestroy.
     */
    private Visualizer visualizer = null;


    @Override
    public void onCreate() {
        super.onCreate();
        bulbMediaPlayer = new BulbMediaPlayer();
        bulbMediaPlayer.setMediaPlayerListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder is created here, so onCompletion, which plays through it, depends on a client
        // having bound first.
        bulbMusicBinder = new BulbMusicBinder();
        return bulbMusicBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs after the prepareAsync started in playSafely finishes, and passes the player itself
        // to the callback.
        if (visualizerCallBack != null)
            visualizerCallBack.onMusicPrepared(bulbMediaPlayer);

    }

    @Override
    public void onCompletion() {
        // Advances and wraps: with three tracks and currentPos 2, it becomes 3, which exceeds 2,
        // so it resets to 0. The callback hears the new index before playback is requested.
        if (mMusicList != null && mMusicList.size() > 0) {
            currentPos++;
            if (currentPos > mMusicList.size() - 1) {
                currentPos = 0;
            }
            if (visualizerCallBack != null)
                visualizerCallBack.onMusicCompletion(currentPos);
            bulbMusicBinder.playSafely(currentPos);
        }
    }

    @Override
    public void onError() {
        // Player errors use the same 99 code that playSafely returns for a missing file or an
        // exception.
        if (visualizerCallBack != null)
            visualizerCallBack.onMusicPlayState(99);
    }



    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The visualizer is released before the player stops, and the callback is dropped so the
        // null checks block later events.
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        visualizerCallBack = null;
        bulbMediaPlayer.stop();
    }


    public interface OnMusicVisualizerCallBack {
        void onMusicVisualizerCallBack(int vLevel, int currentFrequency, int index);

        void onMusicPrepared(BulbMediaPlayer bulbMediaPlayer);

        void onMusicCompletion(int currentPos);

        void onMusicPlayState(int state);
    }

    public class BulbMusicBinder extends Binder {
        /**
         * Computes a volume from waveform frames and a peak frequency from FFT frames; only the
         * FFT result reaches the callback.
         */
        private Visualizer.OnDataCaptureListener mDataCaptureListener = new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] wave, int i1) {
                long val = 0;
                for (int i = 0; i < wave.length; i++) {
                    val += Math.pow(wave[i], 2);
                }
                double mean = val / (double) wave.length;
                double volume = 10 * Math.log10(mean);
                currentVolume = (int) volume;
                MyLogUtil.e(MyLogUtil.Mic, "=== 音乐采集_Wav:  音量 = " + currentVolume + ", 采样率= " + i1 + ", Wave_Size= " + wave.length);
                MyLogUtil.e(MyLogUtil.Mic, "\n       ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                // FFT frames are ignored whenever the player reports it is not playing.
                if (bulbMediaPlayer.isPlaying()) {
                    float[] magnitudes = new float[bytes.length / 2];
                    int maxIndex = 0;
                    for (int i = 0; i < magnitudes.length; i++) {
                        // Each byte pair is taken as the real and imaginary part of one bin.
                        // maxIndex tracks the largest magnitude, and a tie keeps the lower index.
                        magnitudes[i] = (float) Math.hypot(bytes[2 * i], bytes[2 * i + 1]);
                        if (magnitudes[maxIndex] < magnitudes[i])
                            maxIndex = i;
                    }
                    // Bin index times sampling rate over byte count, cast to long so the product
                    // cannot overflow int. With 1024 bytes, samplingRate 44100000 and maxIndex 10:
                    // 441000000 / 1024 = 430664. Visualizer reports the rate in milliHertz, so the
                    // result is on that scale.
                    currentFrequency = (int) ((long) maxIndex * samplingRate / bytes.length);
                    MyLogUtil.e(MyLogUtil.Mic, "=== 音乐采集_Ftt: 频率= " + currentFrequency + ", 振幅 = " + magnitudes[maxIndex] + ", 采样率= " + samplingRate + ", Ftt_Size= " + bytes.length + ", MaxIndex= " + maxIndex);
                    MyLogUtil.e(MyLogUtil.Mic, "\n       ------------------------------------------------------------------");
                    if (visualizerCallBack != null)
                        visualizerCallBack.onMusicVisualizerCallBack((int) magnitudes[maxIndex], currentFrequency, maxIndex);
                }
            }
        };

        public void initMusics(List<LocalTrack> musics) {
            mMusicList = musics;
        }

        private void toAuthorizeManually(FragmentActivity activity) {
            // The dialog cannot be dismissed by touching outside it. Confirm opens this app's
            // system settings page, and cancel reports code 1000.
            new XPopup.Builder(activity).dismissOnTouchOutside(false)
                    .asConfirm(getString(R.string.miss_permission), getString(R.string.record_auth_failed), getString(R.string.but_cancel), getString(R.string.confirm), new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivity(intent);
                        }
                    }, new OnCancelListener() {
                        @Override
                        public void onCancel() {
                            if (visualizerCallBack != null)
                                visualizerCallBack.onMusicPlayState(1000);
                        }
                    }, false).show();

        }

        public void SeekTo(int pos) {
            bulbMediaPlayer.seekTo(pos);
        }

        /**
         * Visualizer needs RECORD_AUDIO. Playback starts only if the request is granted and
         * PermissionHelper.isAudioEnable also passes; otherwise the settings dialog is shown.
         */
        public void play(Fragment fragment, int pos) {
            RxPermissionsUtil.requestPermissions(fragment, new String[]{Manifest.permission.RECORD_AUDIO}, new RxPermissionsUtil.OnRequestPermissionListener() {
                @Override
                public void onPermissionsAgree(Permission permission) {
                    if (PermissionHelper.isAudioEnable()) {
                        int res = playSafely(pos);
                        if (visualizerCallBack != null)
                            visualizerCallBack.onMusicPlayState(res);
                    } else
                        toAuthorizeManually(fragment.getActivity());
                }

                @Override
                public void onShouldShowRequestPermissionRationale() {
                    // If no player exists yet, dropping the list makes the next pauseOrPlayer call
                    // load and play instead of toggling.
                    if (bulbMediaPlayer.getMediaPlayer() == null)
                        mMusicList = null;
                }

                @Override
                public void onPermissionsFailCloseAsk() {
                    toAuthorizeManually(fragment.getActivity());
                }
            });
        }

        public void play(FragmentActivity activity, int pos) {
            RxPermissionsUtil.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, new RxPermissionsUtil.OnRequestPermissionListener() {
                @Override
                public void onPermissionsAgree(Permission permission) {
                    if (PermissionHelper.isAudioEnable()) {
                        int res = playSafely(pos);
                        if (visualizerCallBack != null)
                            visualizerCallBack.onMusicPlayState(res);
                    } else
                        toAuthorizeManually(activity);
                }

                @Override
                public void onShouldShowRequestPermissionRationale() {
                    if (bulbMediaPlayer.getMediaPlayer() == null)
                        mMusicList = null;
                }

                @Override
                public void onPermissionsFailCloseAsk() {
                    toAuthorizeManually(activity);
                }
            });


        }

        /**
         * Returns 1 once preparation has begun, 3 for a null or empty list, and 99 for a missing
         * file or any exception. pos is not range-checked, so an index outside the list throws, is
         * caught and gives 99.
         */
        private int playSafely(int pos) {
            try {
                if (mMusicList == null || mMusicList.size() == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                    return 3;
                }
                String path = mMusicList.get(pos).getPath();
                if (TextUtils.isEmpty(path) || !new File(mMusicList.get(pos).getPath()).exists()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                    return 99;
                }
                // currentPos changes only after the file checks pass, so a failed attempt keeps
                // the previous index.
                currentPos = pos;
                bulbMediaPlayer.setDataSource(path);
                bulbMediaPlayer.prepareAsync();
                if (visualizer != null) {
                    visualizer.setEnabled(true);
                } else {
                    MediaPlayer player = bulbMediaPlayer.getMediaPlayer();
                    // A null player yields session 0, the global output mix; otherwise capture
                    // follows this player's session. The visualizer is built once, so it stays on
                    // the session id it was created with.
                    visualizer = new Visualizer(player == null ? 0 : player.getAudioSessionId());
                    visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                    // Captures at a quarter of the maximum rate, using the largest supported
                    // capture size; the last two arguments turn waveform capture off and FFT
                    // capture on.
                    visualizer.setDataCaptureListener(mDataCaptureListener, Visualizer.getMaxCaptureRate()/4, false, true);
                    visualizer.setEnabled(true);
                }
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 99;
        }

        public void pauseOrPlayer(FragmentActivity activity, List<LocalTrack> musics, int pos) {
            // Without a player, the list is discarded, so this call loads musics and plays pos.
            // Once a player exists, the call only toggles play and pause and reports the resulting
            // state.
            if (bulbMediaPlayer == null || bulbMediaPlayer.getMediaPlayer() == null)
                mMusicList = null;
            if (mMusicList == null) {
                initMusics(musics);
                play(activity, pos);
            } else {
                int state = bulbMediaPlayer.switchPlayState();
                if (visualizerCallBack != null)
                    visualizerCallBack.onMusicPlayState(state);
            }
        }

        public void playMusicByPos(FragmentActivity activity, List<LocalTrack> musics, int pos) {
            // A null or empty list is ignored, with no callback.
            if (musics == null || musics.size() == 0)
                return;
            if (mMusicList == null) {
                initMusics(musics);
            } else {
                // A different list object is copied into the existing one, so mMusicList keeps its
                // identity. Passing the same object skips the copy, which would otherwise clear
                // the list before copying from it.
                if (mMusicList != musics) {
                    mMusicList.clear();
                    mMusicList.addAll(musics);
                }
            }
            play(activity, pos);
        }

        public void stop() {
            // The list is emptied in place, so a later completion finds no tracks and does not
            // advance.
            if (mMusicList != null)
                mMusicList.clear();
            currentPos = 0;
            bulbMediaPlayer.stop();
            if (visualizerCallBack != null)
                visualizerCallBack.onMusicPlayState(2);
        }

        public void setOnMusicVisualizerCallBack(OnMusicVisualizerCallBack visualizerCallBack) {
            // Only one callback is held, and a new one replaces the previous.
            BulbMusicService.this.visualizerCallBack = visualizerCallBack;
        }
    }

}
