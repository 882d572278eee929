/*
 * Holds one local track's metadata, all set once in the constructor; only the title and the file
 * path can be read back.
 */
package com.sydanor.app.Bean;

/**
 * 本地音乐（MediaStore 中的一首歌）
 */
public class LocalTrack {
    /**
     * The id and length are stored but have no getter.
     */
    private long mId;
    private String mTitle;
    private String mArtist;
    private String mAlbum;
    private String mPath;
    private long mLength;

    public LocalTrack(long id, String title, String artist, String album, String path, long length) {
        mId = id;
        mTitle = title;
        mArtist = artist;
        mAlbum = album;
        mPath = path;
        mLength = length;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPath() {
        return mPath;
    }
}
