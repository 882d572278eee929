/*
 * Wraps an Android MediaPlayer to play one audio source at a time, from an app asset or a path,
 * and mirrors its state in a playing flag and a numeric play state. Callers first call one of the
 * setDataSource methods, which creates the player when needed and registers this object for all
 * its callbacks, then call prepareAsync; onPrepared then starts playback on its own. Completion,
 * errors and stop() all release the player and set it to null, so the next setDataSource builds a
 * fresh one. Events reach the app through the optional MediaPlayerListener.
 */
package com.sydanor.app.MyViews.Component;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 集成MediaPlayer类用于音乐播放
 *
 */
public class BulbMediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Optional; every callback checks it for null before forwarding.
     */
    private MediaPlayerListener playerListener;

    public void setMediaPlayerListener(MediaPlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public interface MediaPlayerListener{
        void onCompletion();
        void onError();
        void onPrepared(MediaPlayer mp);
    }

    protected MediaPlayer mediaPlayer;
    protected final String TAG = "BulbMediaPlayer";
    private boolean bePlaying = false;
    /**
     * Values the code sets: -1 after a new player is made, 0 after pause, 1 after start, 2 after a
     * stop while playing, 99 when toggled without a player.
     */
    private int playState = -1;// 未初始化

    /**
     * Reports the flag kept by this class rather than asking the player; it turns true as soon as
     * prepareAsync is called, before audio actually starts.
     */
    public boolean isPlaying() {
        return bePlaying;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Seeking is ignored unless the player exists and is playing, so seeks while paused or
     * preparing are dropped.
     */
    public void seekTo(int msc) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(msc);
        }
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * Toggles pause and play and returns the new state: a playing player is paused and 0 is
     * returned, a paused one is started and 1 is returned, and with no player it returns 99.
     */
    public int switchPlayState() {
        if (mediaPlayer != null ) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                bePlaying = false;
                playState = 0;
            } else {
                mediaPlayer.start();
                bePlaying = true;
                playState = 1;
            }
            return playState;
        } else {
            bePlaying = false;
            playState = 99;
        }
        return 99;
    }

    /**
     * Stopping also releases the player, so playback cannot resume afterwards and a new data
     * source must be set. The stop call runs only on a playing player, and playState is left
     * unchanged otherwise.
     */
    public void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()){
                mediaPlayer.stop();
                playState = 2;
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        bePlaying = false;
    }

    /**
     * Does nothing when there is no player, for example after a failed setDataSource. Any failure
     * to start preparing releases the player through stop().
     */
    public void prepareAsync() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.prepareAsync();
                bePlaying = true;
            } catch (IllegalArgumentException e) {
                stop();
                e.printStackTrace();
            } catch (SecurityException e) {
                stop();
                e.printStackTrace();
            } catch (IllegalStateException e) {
                stop();
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads an asset by path. An asset descriptor points into the packaged file, so its start
     * offset and length must be passed along with the descriptor. Only IOException is caught here;
     * on it the player is released and the returned object has no player.
     */
    public BulbMediaPlayer setDataSource(String path, Context mContext) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            playState = -1;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            playState = 2;
        }
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        AssetFileDescriptor afd = null;
        try {
            afd = mContext.getAssets().openFd(path);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (IOException e) {
            stop();
            e.printStackTrace();
        } finally {
            // The descriptor is closed in all cases once the data source call has run or failed.
            try {
                if (afd != null) {
                    afd.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return this;
    }


    /**
     * Same sequence for a file path or URL; here argument, security and state errors are caught
     * too, and each one releases the player.
     */
    public BulbMediaPlayer setDataSource(String path) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            playState = -1;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            playState = 2;
        }
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            stop();
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            stop();
            e.printStackTrace();
        } catch (SecurityException e) {
            stop();
            e.printStackTrace();
        } catch (IllegalStateException e) {
            stop();
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Releases the player before notifying, so the listener sees a stopped player that has been
     * set to null.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        stop();
        if (playerListener != null) {
            playerListener.onCompletion();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int step) {
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
    }

    /**
     * Notifies before releasing. Returning false tells MediaPlayer the error was not handled.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (playerListener != null) {
            playerListener.onError();
        }
        stop();
        return false;
    }

    /**
     * The listener is told first, then playback starts automatically.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (playerListener != null) {
            playerListener.onPrepared(mediaPlayer);
        }
        mediaPlayer.start();
        bePlaying = true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int arg1, int arg2) {
    }

}
