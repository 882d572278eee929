/*
 * A lazily created singleton that starts and binds BulbMusicService, keeps the binder it gets
 * back, and forwards playback commands to it. Those commands use the track list and queue position
 * from MusicMediaManager. Each bind call adds a visualizer callback to MusicCallBackDispatcher,
 * and the dispatcher itself is the binder's single callback, so it fans updates out to every
 * registered caller. The service is bound only once: later bind calls only add callbacks, and the
 * per-callback unbind lets go only when the last callback leaves. Binder commands do nothing until
 * onServiceConnected has run.
 */
package com.sydanor.app.Service.Music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.fragment.app.FragmentActivity;

import com.sydanor.app.Global.Globals;
import com.sydanor.app.MyViews.Component.BulbMediaPlayer;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.ToastUtil;

public class MusicPlayerManager {

    /**
     * Replaced on each bind cycle or set through setMediaPlayer. getCurProgrss and getPlayState
     * read it directly, so one of these must have run first.
     */
    private BulbMediaPlayer bulbMediaPlayer;

    private static volatile MusicPlayerManager mMusicPlayerManager;
    private MusicPlayerManager() {
    }
    /**
     * Double-checked locking, where the volatile field publishes the fully built instance to other
     * threads.
     */
    public static MusicPlayerManager getInstance(){
        if (mMusicPlayerManager == null){
            synchronized (MusicPlayerManager.class){
                if (mMusicPlayerManager == null){
                    mMusicPlayerManager = new MusicPlayerManager();
                }
            }
        }
        return mMusicPlayerManager;
    }

    private boolean IsServiceConnected = false;
    private Context mContext;
    /**
     * True from a successful bindService until an unbind. It stops a second bind and guards the
     * unbind calls.
     */
    private boolean bindServiceOk = false;
    /**
     * The application context of the first context is kept for both binding and unbinding, because unbindService must use the
     * context that bound. mContext is the latest context; it is used for toasts and stopService.
     */
    private Context mBindContext = null;
    /**
     * Starting the service before binding keeps it alive after unbinding, until StopService. The
     * callback is added even when the service is already bound.
     */
    public void StartAndBindService(Context bindContext,final BulbMusicService.OnMusicVisualizerCallBack callBack){
        if (mBindContext == null)
            mBindContext = bindContext.getApplicationContext();
        mContext = bindContext;
        MusicCallBackDispatcher.getInstance().AddCallBack(callBack);
        MyLogUtil.e(MyLogUtil.MusicState,"=== ---------------------------------------- StartAndBindService ----------- AddCallBack= "+MusicCallBackDispatcher.getInstance().getCallBackSize());
        if (bindServiceOk) {
            return;
        }
        bulbMediaPlayer = new BulbMediaPlayer();//---!!!!!确认正式版是否需要!!!!!
        Intent intent = new Intent(bindContext,BulbMusicService.class);
        bindContext.startService(intent);
        //绑定服务
        bindServiceOk = mBindContext.bindService(intent,bulbMusicConnection,Context.BIND_AUTO_CREATE);
        MyLogUtil.e(MyLogUtil.MusicState,"=== ======================================== StartAndBindService ----------- bindServiceOk= "+bindServiceOk);
    }
    /**
     * Binds without starting the service, so it lives only while bound. In debug builds, a toast
     * reports the result of bindService.
     */
    public void BindService(Context bindContext,final BulbMusicService.OnMusicVisualizerCallBack callBack){
        if (mBindContext == null)
            mBindContext = bindContext.getApplicationContext();
        mContext = bindContext;
        MusicCallBackDispatcher.getInstance().AddCallBack(callBack);
        MyLogUtil.e(MyLogUtil.MusicState,"=== ---------------------------------------- BindService ----------- AddCallBack= "+MusicCallBackDispatcher.getInstance().getCallBackSize());
        if (bindServiceOk) {
            return;
        }
        bulbMediaPlayer = new BulbMediaPlayer();//---!!!!!确认正式版是否需要!!!!!
        Intent intent = new Intent(bindContext,BulbMusicService.class);
        //绑定服务
        bindServiceOk = mBindContext.bindService(intent,bulbMusicConnection,Context.BIND_AUTO_CREATE);
        MyLogUtil.e(MyLogUtil.MusicState,"=== ======================================== BindService ----------- bindServiceOk= "+bindServiceOk);
        if (Globals.DEBUG)
            ToastUtil.showToast(bindContext,"音乐绑定-->"+(bindServiceOk?"成功":"失败"));
    }

    /**
     * Returns early if the callback was not registered or others remain, so the connection lasts
     * until the last caller leaves. Clearing the binder turns later commands into no-ops.
     */
    public void unBindService( final BulbMusicService.OnMusicVisualizerCallBack callBack){
        if (!MusicCallBackDispatcher.getInstance().RemoveCallBack(callBack)) return;
        if (!MusicCallBackDispatcher.getInstance().IsCallBacksEmpty()) return;

        if (bindServiceOk){
            mBindContext.unbindService(bulbMusicConnection);
            bindServiceOk = false;
            bulbMusicBinder = null;
            MyLogUtil.e(MyLogUtil.MusicState,"=== ======================================== unBindService ----------- bindServiceOk= "+bindServiceOk);
            if (Globals.DEBUG)
                ToastUtil.showToast(mContext,"音乐解绑-->成功");
        }
    }
    /**
     * Drops every callback and unbinds, however many callers remain.
     */
    public void unBindService(){
        MusicCallBackDispatcher.getInstance().CleanCallBacks();
        if (bindServiceOk){
            mBindContext.unbindService(bulbMusicConnection);
            bindServiceOk = false;
            bulbMusicBinder = null;
            MyLogUtil.e(MyLogUtil.MusicState,"=== ======================================== unBindService ----------- bindServiceOk= "+bindServiceOk);
            if (Globals.DEBUG)
                ToastUtil.showToast(mContext,"音乐解绑-->成功");
        }
    }

    /**
     * Stops the service through mContext, the latest caller's context, so a bind call must have
     * run first.
     */
    public void StopService(){
        unBindService();
        mContext.stopService(new Intent(mContext, BulbMusicService.class));
        MyLogUtil.e(MyLogUtil.MusicState,"=== ======================================== StopService ========================================");
    }

    public void setMediaPlayer(BulbMediaPlayer mediaPlayer){
        bulbMediaPlayer = mediaPlayer;
    }
    public int getCurProgrss(){
        return bulbMediaPlayer.getCurrentPosition();
    }
    public int getPlayState(){
        return bulbMediaPlayer.getPlayState();
    }
    /**
     * Binder calls are silently skipped until onServiceConnected has run and after unbinding.
     */
    public void SeekTo(int pos) {
        if (bulbMusicBinder!=null) {
            bulbMusicBinder.SeekTo(pos);
        }
    }
    public void Play(FragmentActivity activity) {
        if (bulbMusicBinder!=null) {
            // Plays the track at the current index, then re-syncs the index from the saved path.
            bulbMusicBinder.playMusicByPos(activity, MusicMediaManager.getLocalTracks(), MusicMediaManager.getQueueIndex());
            MusicMediaManager.syncQueueIndex();
        }
    }
    public void PlayOrPause(FragmentActivity activity) {
        if (bulbMusicBinder!=null) {
            bulbMusicBinder.pauseOrPlayer(activity, MusicMediaManager.getLocalTracks(), MusicMediaManager.getQueueIndex());
            MusicMediaManager.syncQueueIndex();
        }
    }


    public void PlayNextMusic() {

    }

    public void PlayPreMusic(){

    }


    /**
     * Plays pos, then saves it as the selected track through setQueueIndex.
     */
    public void playMusicByPos(FragmentActivity activity, int pos) {
        if (bulbMusicBinder!=null) {
            bulbMusicBinder.playMusicByPos(activity, MusicMediaManager.getLocalTracks(), pos);
            MusicMediaManager.setQueueIndex(pos);
        }
    }

    private BulbMusicService.BulbMusicBinder bulbMusicBinder = null;
    private ServiceConnection bulbMusicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            IsServiceConnected = true;
            bulbMusicBinder = (BulbMusicService.BulbMusicBinder) service;
            // Callbacks added or removed later still get updates through the dispatcher without a
            // rebind.
            bulbMusicBinder.setOnMusicVisualizerCallBack(MusicCallBackDispatcher.getInstance());
            MyLogUtil.e(MyLogUtil.MusicState,"=== ---------------------------------------- OnServiceConnected ---------------------------------------- ");
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is reset, and bulbMusicBinder is kept until an unbind.
            IsServiceConnected = false;
        }
    };

}
