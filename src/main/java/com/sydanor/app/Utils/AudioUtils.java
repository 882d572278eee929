/*
 * Queries external MediaStore audio for rows flagged as music, builds a Song from four columns of
 * each row, and offers a null-safe pause.
 */
package com.sydanor.app.Utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.provider.MediaStore;

import com.sydanor.app.Bean.Song;

import java.util.ArrayList;

/**
 * 手机音乐：读取 MediaStore 里的歌曲，暂停播放
 */
public class AudioUtils {

    /**
     * 获取手机里所有的音乐（MediaStore 中标记为音乐的文件）
     */
    public static ArrayList<Song> getAllSongs(Context context) {
        ArrayList<Song> songs = new ArrayList<>();
        // The projection order fixes the indexes read below: 0 title, 1 artist, 2 duration in
        // milliseconds, 3 file path. The selection binds "1" to IS_MUSIC.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + "=?", new String[]{"1"},
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        // The resolver can return null; the caller then gets an empty list instead.
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            songs.add(new Song(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getString(3)));
        }
        cursor.close();
        return songs;
    }

    /**
     * 暂停播放
     */
    public static void pauseMusic(MediaPlayer mediaPlayer) {
        // Pauses only a non-null player that is currently playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }
}
