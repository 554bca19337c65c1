/*
 * Orders songs by title, compared in lower case, so titles that differ only in case compare as
 * equal.
 */
package app.favorite;

import java.util.Comparator;

import app.audio.library.Song;

public final class SongNameComparator implements Comparator {

    public static final SongNameComparator INSTANCE = new SongNameComparator();

    @Override
    public final int compare(Object first, Object second) {
        Song firstSong = (Song) first;
        Song secondSong = (Song) second;
        // A null title throws NullPointerException. toLowerCase uses the default locale.
        return firstSong.title.toLowerCase().compareTo(secondSong.title.toLowerCase());
    }
}
