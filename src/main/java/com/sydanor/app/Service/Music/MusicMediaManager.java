/*
 * Keeps a process-wide, sorted list of local audio tracks and a current queue position, and tells
 * softly held load listeners when the list is rebuilt. Loading first asks for storage and
 * microphone permissions. Once storage reading is granted, a background thread reads songs through
 * LocalMusic and sorts them newest first by a timestamp stored per path in preferences. It then
 * swaps them into the shared list and restores the queue index from the last saved path. Scanning
 * hands directories to the platform media scanner, and the activity variant without a scan
 * listener chains into loading when the scanner reports back.
 */
package com.sydanor.app.Service.Music;

import android.Manifest;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sydanor.app.Bean.LocalTrack;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.tbruyelle.rxpermissions2.Permission;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pers.julio.notepad.SuperUtils.RxPermissionsUtil;

public class MusicMediaManager {
    /**
     * Listeners are held through soft references, so the registry alone does not keep them alive.
     * Entries whose referent was cleared stay in the list and are skipped during lookup and
     * dispatch.
     */
    private static List<SoftReference<MusicLoadListener>> mSoftRefs = new ArrayList<>();
    /**
     * The same list instance lives for the whole process and is refilled in place, so callers
     * holding the result of getLocalTracks see each reload. The list also serves as the lock for
     * indexed reads and reloads.
     */
    private static List<LocalTrack> LocalTrackList = new ArrayList<>();

    /**
     * Position into LocalTrackList. setQueueIndex stores it without checking the range, and
     * getLocalTrackInQueue returns null when it is at or past the end.
     */
    private static int queueIndex = 0;

    /**
     * Drops every registration at once, including those whose listeners are still reachable.
     */
    public static synchronized void CleanMusicLoadListener(){
        mSoftRefs.clear();
    }

    /**
     * Matches by identity (==), not equals, and removes only the first matching entry. Returns
     * true only when something was removed.
     */
    public static boolean RemoveMusicLoadListener(MusicLoadListener listener) {
        if (mSoftRefs == null)
            return false;
        synchronized (mSoftRefs) {
            int i = 0;
            int N = mSoftRefs.size();
            for (; i < N; i++) {
                SoftReference<MusicLoadListener> ref = mSoftRefs.get(i);
                if (ref != null) {
                    MusicLoadListener tmpListener = ref.get();
                    if (tmpListener != null && tmpListener == listener) {
                        break;
                    }
                }
            }
            // not found
            if (i == N)
                i = -1;
            if (i != -1)
                mSoftRefs.remove(i);
            return !(i == -1);
        }
    }

    /**
     * Registers a listener once: a repeat registration of the same object, or a null listener, is
     * ignored and returns false. New entries are appended, so dispatch order follows registration
     * order.
     */
    public static boolean AddMusicLoadListener(MusicLoadListener listener) {
        if (listener == null) {
            return false;
        }
        if (mSoftRefs == null)
            return false;
        synchronized (mSoftRefs) {
            int i = 0;
            int N = mSoftRefs.size();
            for (; i < N; i++) {
                SoftReference<MusicLoadListener> ref = mSoftRefs.get(i);
                if (ref != null) {
                    MusicLoadListener tmpListener = ref.get();
                    if (tmpListener != null) {
                        if (tmpListener == listener) {
                            break;
                        }
                    }
                }
            }
            // not registered yet
            if (i == N)
                i = -1;
            if (i == -1)
                mSoftRefs.add(new SoftReference<MusicLoadListener>(listener));
            return i == -1;
        }
    }

    /**
     * Calls listeners from a copy taken under the registry lock, so a listener may add or remove
     * registrations inside its callback without disturbing the loop. It runs on the calling
     * thread, which from LoadLocalMusic is the loader thread, and passes the shared list itself.
     */
    public static synchronized void DispatchLoadMusicComplish(List<LocalTrack> localTracks){
        List<SoftReference<MusicLoadListener>> refs;
        synchronized (mSoftRefs) {
            refs = new ArrayList<>(mSoftRefs);
        }
        int N = refs.size();
        for (int i = 0; i < N; i++) {
            SoftReference<MusicLoadListener> ref = refs.get(i);
            if (ref != null) {
                MusicLoadListener listener = ref.get();
                if (listener != null) {
                    listener.onLoadMusicComplish(localTracks);
                }
            }
        }
    }

    /**
     * Returns the live shared list, not a copy, so a concurrent reload may clear and refill it.
     */
    public static List<LocalTrack> getLocalTracks() {
        return LocalTrackList;
    }

    /**
     * Orders tracks by a long stored in the Music preferences under each track's path, largest
     * first. A path with no stored value counts as 0 and sinks to the end. For example, stored
     * times 100 and 250 compare as 1, which puts the 250 track ahead. Each comparison reads
     * preferences twice.
     */
    private static class SortByCreateTime implements Comparator<LocalTrack> {
        @Override
        public int compare(LocalTrack o1, LocalTrack o2) {
            long aTime = MySpUtil.getLong(GlobalApplication.getContext(),"Music",o1.getPath(),(long) 0);
            long bTime = MySpUtil.getLong(GlobalApplication.getContext(),"Music",o2.getPath(),(long) 0);

            if (aTime < bTime){
                return 1;
            }
            else if (aTime > bTime){
                return -1;
            }

            return 0;
        }
    }

    public static LocalTrack getLocalTrackInQueue() {
        return getLocalTrackInQueue(queueIndex);
    }
    public static LocalTrack getLocalTrackInQueue(int index) {
        synchronized (LocalTrackList) {
            if (LocalTrackList != null && index < LocalTrackList.size())
                return  LocalTrackList.get(index);
        }
        return null;
    }

    public static int getQueueIndex(){
        return queueIndex;
    }
    /**
     * Wraps backwards without moving the queue: with 5 tracks and queueIndex 0, the result is -1 +
     * 5 = 4.
     */
    public static int getPreQueueIndex(){
        int tmpIndex = queueIndex;
        tmpIndex --;
        if (tmpIndex < 0) {
            tmpIndex += LocalTrackList.size();
        }
        return tmpIndex;
    }
    /**
     * Wraps forwards without moving the queue: with 5 tracks, index 4 gives 0 and index 2 gives 3.
     * On an empty list size - 1 is -1, so the result is 0.
     */
    public static int getNextQueueIndex(){
        int tmpIndex = queueIndex;
        if (tmpIndex < LocalTrackList.size() - 1) {
            tmpIndex ++;
        }else {
            tmpIndex = 0;
        }
        return tmpIndex;
    }
    /**
     * Saves the chosen track's path under key_music_path so that syncQueueIndex can restore the
     * position after a reload reorders the list. Returns null and saves nothing on an empty list
     * or an index past the end. In the second case, queueIndex has still been changed.
     */
    public static String setQueueIndex(int index) {
        if (LocalTrackList.size() == 0) return null;
        queueIndex = index;
        LocalTrack tmpLocalTrack = getLocalTrackInQueue();
        if (tmpLocalTrack == null)
            return null;
        String tmpPath = tmpLocalTrack.getPath();
        MySpUtil.putString(GlobalApplication.getContext(),"Music","key_music_path",tmpPath);
        return tmpPath;
    }
    /**
     * Finds queueIndex again by a linear search for the saved path, where the first equal path
     * wins. Returns the path now selected, or null on an empty list.
     */
    public static String syncQueueIndex() {
        if (LocalTrackList.size() == 0) return null;
        String tmpStr = MySpUtil.getString(GlobalApplication.getContext(),"Music","key_music_path","");
        if (tmpStr != null && !"".equals(tmpStr)) {
            int i, size = LocalTrackList.size();
            for (i = 0; i < size; i++) {
                LocalTrack localTrack = LocalTrackList.get(i);
                if (localTrack != null && tmpStr.equals(localTrack.getPath())) {
                    queueIndex = i;
                    return tmpStr;
                }
            }
        }
        //如果存储中的路径 查找不到对应的Track ==》默认选取第1条
        queueIndex = 0;
        // Saving the fallback path means the next sync restores this first track.
        String curPath = LocalTrackList.get(0).getPath();
        MySpUtil.putString(GlobalApplication.getContext(),"Music","key_music_path",curPath);
        return curPath;
    }

    /**
     * Registers the listener before the prompt, so it is in place when the loader dispatches. The
     * grant callback arrives per permission, and only the storage grant starts a load.
     */
    public static void LoadLocalMusic(final FragmentActivity activity, MusicLoadListener listener) {
        AddMusicLoadListener(listener);
        String[] permissions = new String[2];
        permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
        permissions[1] = Manifest.permission.RECORD_AUDIO;
        RxPermissionsUtil.requestPermissions(activity, permissions, new RxPermissionsUtil.OnRequestPermissionListener() {
            @Override
            public void onPermissionsAgree(Permission permission) {
                if (permission.name.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Reading and sorting run off the calling thread, so listeners are notified on
                    // this worker thread, not the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LocalMusic localMusic = new LocalMusic(activity);
                            List<LocalTrack> tmpTracks = new ArrayList<>(localMusic.getLocalSongs());
                            if (tmpTracks.size() > 1)
                                Collections.sort(tmpTracks, new SortByCreateTime());
                            // Clearing, refilling and syncing happen under the list lock, so
                            // getLocalTrackInQueue, which takes the same lock, never sees a
                            // half-filled list.
                            synchronized (LocalTrackList) {
                                LocalTrackList.clear();
                                LocalTrackList.addAll(tmpTracks);
                                syncQueueIndex();
                            }
                            // Records in preferences that a load has finished at least once.
                            MySpUtil.putBoolean(activity,"Music","key_bt_music_loaded_flag",true);
                            DispatchLoadMusicComplish(LocalTrackList);
                        }
                    }).start();
                }
            }
            //拒绝且不再询问
            @Override
            public void onPermissionsFailCloseAsk() {
                MyLogUtil.e(MyLogUtil.Music,"=== 拒绝权限（不再询问），弹提示框 提示");
                // After a permanent denial, the dialog's only button finishes the activity.
                showTip(activity);
            }
            //本次拒绝
            @Override
            public void onShouldShowRequestPermissionRationale() {
                MyLogUtil.e(MyLogUtil.Music, "=== 由于本次拒绝 读取文件权限，加载音乐失败，直接退出MusicActivity");
                // A one-time denial ends the activity directly, unlike the Fragment overload,
                // which only logs it.
                activity.finish();
            }
        });
    }

    /**
     * Same flow as the activity overload, but the loader resolves the activity through
     * fragment.getActivity() when it runs, and a one-time denial is only logged.
     */
    public static void LoadLocalMusic(final Fragment fragment, MusicLoadListener listener) {
        AddMusicLoadListener(listener);
        String[] permissions = new String[2];
        permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
        permissions[1] = Manifest.permission.RECORD_AUDIO;
        RxPermissionsUtil.requestPermissions(fragment, permissions, new RxPermissionsUtil.OnRequestPermissionListener() {
            @Override
            public void onPermissionsAgree(Permission permission) {
                if (permission.name.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LocalMusic localMusic = new LocalMusic(fragment.getActivity());
                            List<LocalTrack> tmpTracks = new ArrayList<>(localMusic.getLocalSongs());
                            if (tmpTracks.size() > 1)
                                Collections.sort(tmpTracks, new SortByCreateTime());
                            synchronized (LocalTrackList) {
                                LocalTrackList.clear();
                                LocalTrackList.addAll(tmpTracks);
                                syncQueueIndex();
                            }
                            MySpUtil.putBoolean(fragment.getActivity(),"Music","key_bt_music_loaded_flag",true);
                            DispatchLoadMusicComplish(LocalTrackList);
                        }
                    }).start();
                }
            }
            @Override
            public void onShouldShowRequestPermissionRationale() {
                MyLogUtil.e(MyLogUtil.Music, "=== onShouldShowRequestPermissionRationale()");
            }

            @Override
            public void onPermissionsFailCloseAsk() {
                MyLogUtil.e(MyLogUtil.Music, "=== onPermissionsFailCloseAsk()");
                showTip(fragment.getActivity());
            }
        });
    }

    /**
     * Non-cancelable, so the dialog can only be left through its button, which finishes the
     * activity.
     */
    private static void showTip(final FragmentActivity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("DoHome");
        builder.setMessage(R.string.permission_tip);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 开始扫描本地文件夹所有的“音频文件”
     * @param paths 想要扫描的目录数组 null 默认扫描ExternalStorage
     * @param listener 回调接口
     */
    public static void StartToScanLocalMusic(final Fragment fragment, final String[] paths, final MusicScanListener listener) {
        // The begin callback fires on the caller's thread before the scan starts. Completion
        // arrives later through the scanner's callback.
        if (listener != null) listener.onMusicScanBegin();
        final String[] finalPaths;
        // A null paths argument scans the external storage root as a single entry.
        if (paths == null) {
            finalPaths = new String[1];
            finalPaths[0] = Environment.getExternalStorageDirectory().getAbsolutePath();
        }else {
            finalPaths = paths;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaScannerConnection.scanFile(fragment.getActivity(), finalPaths, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                // The scanner reports once per entry in finalPaths, so with
                                // several paths this completion fires that many times.
                                if (listener != null) listener.onMusicScanComplish();
                            }
                        });
            }}).start();
    }

    /**
     * Shared by every scan for the timing log, so a scan started later overwrites it.
     */
    private static long startScanTime = 0; //开始扫描时间
    /**
     * 开始扫描本地文件夹所有的“音频文件”---将加载音乐
     * @param paths 想要扫描的目录数组 null 默认扫描ExternalStorageDirectory
     * @param scanListener 扫描进度回调接口
     * @param loadListener 加载进度回调接口
     */
    public static void StartToScanLocalMusic(final FragmentActivity activity, final String[] paths, final MusicScanListener scanListener, final MusicLoadListener loadListener) {
        // When scanListener is null, each completed path chains into LoadLocalMusic, which hands
        // the tracks to loadListener. When scanListener is given, loadListener is not used.
        if (scanListener != null) scanListener.onMusicScanBegin();
        final String[] finalPaths;
        if (paths == null) {
            finalPaths = new String[1];
            finalPaths[0] = Environment.getExternalStorageDirectory().getAbsolutePath();
        }else {
            finalPaths = paths;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                startScanTime = System.currentTimeMillis();
                MyLogUtil.e(MyLogUtil.BtS,"=== 音乐扫描 开始= "+startScanTime);

                MediaScannerConnection.scanFile(activity, finalPaths, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                MyLogUtil.e(MyLogUtil.MusicState,"=== MusicMediaMag: onScanCompleted-- 01");
                                long endScanTime = System.currentTimeMillis();
                                long cost = endScanTime - startScanTime;
                                MyLogUtil.e(MyLogUtil.BtS,"=== 音乐扫描 耗时= "+cost+" ( "+(cost/1000)+" 秒）");
                                // Only one branch runs per report. The load branch requests
                                // permissions from the activity again before reading songs.
                                if (scanListener != null) scanListener.onMusicScanComplish();
                                else LoadLocalMusic(activity,loadListener);

                                // This flag is written on each completed path, whichever branch
                                // ran.
                                MySpUtil.putBoolean(activity,"Music","key_bt_music_scaned_flag",true);
                            }
                        });
            }}).start();
    }

    /**
     * Receives the shared LocalTrackList after each reload, on the loader thread.
     */
    public interface MusicLoadListener{
        void onLoadMusicComplish(List<LocalTrack> localTracks);
    }
    /**
     * Begin is sent once per scan call, and completion once per scanned path.
     */
    public interface MusicScanListener {
        void onMusicScanBegin();
        void onMusicScanComplish();
    }
}
