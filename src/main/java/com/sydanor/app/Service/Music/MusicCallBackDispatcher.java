/*
 * Process-wide singleton that passes the service's player and visualizer events on to every
 * registered listener. It implements the same callback interface, so it can be given to the
 * service as that service's single callback. Adding and removing are synchronized on the instance.
 * Each dispatch method copies the list under that lock, then calls listeners in registration order
 * outside it, so a listener can add or remove listeners during a callback.
 */
package com.sydanor.app.Service.Music;

import com.sydanor.app.MyViews.Component.BulbMediaPlayer;

import java.util.ArrayList;

public class MusicCallBackDispatcher implements BulbMusicService.OnMusicVisualizerCallBack {


    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile MusicCallBackDispatcher mMusicCallBackDispatcher = null;
    private ArrayList<BulbMusicService.OnMusicVisualizerCallBack> mCallBacks = new ArrayList<>();

    public static MusicCallBackDispatcher getInstance() {
        if (mMusicCallBackDispatcher == null) {
            synchronized (MusicCallBackDispatcher.class) {
                if (mMusicCallBackDispatcher == null) {
                    mMusicCallBackDispatcher = new MusicCallBackDispatcher();
                }
            }
        }
        return mMusicCallBackDispatcher;
    }

    private MusicCallBackDispatcher() {

    }

    /**
     * Adds callback unless the same object is already present: the flag starts true and is cleared
     * when an identical entry is found. Null entries are skipped in the search, so a null callback
     * can be added; dispatch skips nulls.
     */
    public synchronized void AddCallBack(BulbMusicService.OnMusicVisualizerCallBack callback) {
        int size = mCallBacks.size();
        if (size == 0) {
            mCallBacks.add(callback);
            return;
        }
        boolean bIsContained = true;
        for (int i = 0; i < size; ++i) {
            BulbMusicService.OnMusicVisualizerCallBack each = mCallBacks.get(i);
            if (each == null) {
                continue;
            }
            if (each == callback) {
                bIsContained = false;
            }
        }
        if (bIsContained) {
            mCallBacks.add(callback);
        }
    }

    /**
     * Removes the first entry identical to callback and returns true. Returns false for null or
     * when callback is absent.
     */
    public synchronized boolean RemoveCallBack(BulbMusicService.OnMusicVisualizerCallBack callback) {
        if (callback == null) {
            return false;
        }
        int size = mCallBacks.size();
        for (int i = 0; i < size; ++i) {
            BulbMusicService.OnMusicVisualizerCallBack each = mCallBacks.get(i);
            if (each == null) {
                continue;
            }
            if (each == callback) {
                mCallBacks.remove(i);
                return true;
            }
        }
        return false;
    }

    public synchronized void CleanCallBacks() {
        mCallBacks.clear();
    }

    /**
     * This method and getCallBackSize read the list without the lock that adding and removing use.
     */
    public boolean IsCallBacksEmpty() {
        return mCallBacks.isEmpty();
    }

    public int getCallBackSize(){return mCallBacks.size();}

    /**
     * Copying under the lock lets dispatch loop without holding it, so a concurrent add or remove
     * does not disturb the loop.
     */
    private synchronized ArrayList<BulbMusicService.OnMusicVisualizerCallBack> snapshotCallBacks() {
        return new ArrayList<>(mCallBacks);
    }


    @Override
    public void onMusicVisualizerCallBack(int vLevel, int currentFrequency, int index) {
        // Listeners removed after the snapshot still get this event, and ones added after it do
        // not.
        ArrayList<BulbMusicService.OnMusicVisualizerCallBack> callBacks = snapshotCallBacks();
        int size = callBacks.size();
        for (int i = 0; i < size; ++i) {
            BulbMusicService.OnMusicVisualizerCallBack each = callBacks.get(i);
            if (each != null) {
                each.onMusicVisualizerCallBack(vLevel, currentFrequency, index);
            }

        }
    }

    @Override
    public void onMusicPrepared(BulbMediaPlayer bulbMediaPlayer) {
        ArrayList<BulbMusicService.OnMusicVisualizerCallBack> callBacks = snapshotCallBacks();
        int size = callBacks.size();
        for (int i = 0; i < size; ++i) {
            BulbMusicService.OnMusicVisualizerCallBack each = callBacks.get(i);
            if (each != null) {
                each.onMusicPrepared(bulbMediaPlayer);
            }
        }
    }

    @Override
    public void onMusicCompletion(int currentPos) {
        ArrayList<BulbMusicService.OnMusicVisualizerCallBack> callBacks = snapshotCallBacks();
        int size = callBacks.size();
        for (int i = 0; i < size; ++i) {
            BulbMusicService.OnMusicVisualizerCallBack each = callBacks.get(i);
            if (each != null) {
                each.onMusicCompletion(currentPos);
            }

        }
    }

    @Override
    public void onMusicPlayState(int state) {
        ArrayList<BulbMusicService.OnMusicVisualizerCallBack> callBacks = snapshotCallBacks();
        int size = callBacks.size();
        for (int i = 0; i < size; ++i) {
            BulbMusicService.OnMusicVisualizerCallBack each = callBacks.get(i);
            if (each != null) {
                each.onMusicPlayState(state);
            }

        }
    }
}
