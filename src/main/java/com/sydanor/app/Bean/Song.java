/*
 * Song entry whose getters decide the JSON keys sent out; m_id is the only mutable field.
 */
package com.sydanor.app.Bean;

/**
 * 手机里的一首歌。整个列表由 fastjson 按 getter 转成 JSON 发给小程序（type 96），
 * 小程序用 m_id 选歌（type 97 的 "change"）。
 */
public class Song {
    private String m_id;
    private String name;
    private String singer;
    private long duration;
    private String fileUrl;

    /**
     * The constructor does not set m_id; it stays null until setM_id is called, so a song built
     * here has no id yet.
     */
    public Song(String name, String singer, long duration, String fileUrl) {
        this.name = name;
        this.singer = singer;
        this.duration = duration;
        this.fileUrl = fileUrl;
    }

    public String getM_id() {
        return m_id;
    }

    public void setM_id(String m_id) {
        this.m_id = m_id;
    }

    public String getName() {
        return name;
    }

    public String getSinger() {
        return singer;
    }

    public long getDuration() {
        return duration;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
