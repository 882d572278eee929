/*
 * Reads audio entries from the device media store, keeps those whose file exists and that last
 * longer than ten seconds, and returns them sorted by title. getLocalSongs runs the query, and
 * ExtractLocalTrack fills one result list that is cleared and reused on each call, so callers
 * holding an earlier result see it change.
 */
package com.sydanor.app.Service.Music;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.sydanor.app.Bean.LocalTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pers.julio.notepad.SuperUtils.LogUtils;

public class LocalMusic {
    private Context context;
    private List<LocalTrack> finalLocalSearchResultList = new ArrayList<>();

    public LocalMusic(Context context) {
        this.context = context;
    }

    public List<LocalTrack> getLocalSongs() {
        System.out.println("~~~>  Read local music start");
        // Without storage read permission on API 23 and later, the current list is returned
        // unchanged: empty on the first call, otherwise the previous result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.d("Nopermission", "Manifest.permission.READ_EXTERNAL_STORAGE");
                return finalLocalSearchResultList;
            }
        }
        ContentResolver resolver = context.getContentResolver();
        // Newest first. The title sort below is stable, so tracks with equal titles stay in date
        // order.
        String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
        Cursor songCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
        try {
            ExtractLocalTrack(songCursor);
        } finally {
            if (songCursor != null) {
                songCursor.close();
            }
        }
        // Sets a process-wide system property before sorting, which affects any later code that
        // reads it.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        try {


            if (finalLocalSearchResultList.size() > 0) {

                Collections.sort(finalLocalSearchResultList, new LocalMusicComparator());
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        System.out.println("~~~>  Read local music end");

        return finalLocalSearchResultList;
    }

    // 保存Tracks
    private synchronized void ExtractLocalTrack(Cursor songCursor) {
        if (songCursor == null) {
            return;
        }
        finalLocalSearchResultList.clear();
        while (songCursor.moveToNext()) {
            long id = songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String title = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String artist = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String album = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            String path = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            long length = songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            // Rows with no path, or whose file no longer exists, are skipped.
            if (path == null) {
                continue;
            }
            File singleFile = new File(path);
            if (!singleFile.exists()) {
                LogUtils.e("test", "test");
                continue;
            }
            // DURATION is in milliseconds: 10000 is dropped and 10001 is kept, so only tracks
            // longer than ten seconds remain.
            if (length > 10000) {
                LocalTrack track = new LocalTrack(id, title, artist, album, path, length);
                finalLocalSearchResultList.add(track);
            } else {
                LogUtils.e("test", "test");
            }

        }
    }


}
