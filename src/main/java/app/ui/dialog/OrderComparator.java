/*
 * Orders songs by ascending year, returning the difference of the two year values; INSTANCE is
 * shared.
 */
package app.ui.dialog;

import app.audio.library.Song;

import java.util.Comparator;

public final class OrderComparator implements Comparator<Song> {
    public static final OrderComparator INSTANCE = new OrderComparator();

    @Override
    public int compare(Song s1, Song s2) {
        return s1.year - s2.year;
    }
}
