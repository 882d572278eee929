/*
 * Orders tracks by title with case-sensitive String.compareTo; a null title throws
 * NullPointerException.
 */
package com.sydanor.app.Service.Music;

import com.sydanor.app.Bean.LocalTrack;

import java.util.Comparator;

public class LocalMusicComparator implements Comparator<LocalTrack> {
    @Override
    public int compare(LocalTrack s1, LocalTrack s2) {
        return s1.getTitle().toString().compareTo(s2.getTitle().toString());
    }
}
