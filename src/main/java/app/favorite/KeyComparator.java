/*
 * Orders songs by artist in plain, case-sensitive String order, through the shared INSTANCE.
 */
package app.favorite;

import app.audio.library.Song;

import java.util.Comparator;

public final class KeyComparator implements Comparator {
    public static final KeyComparator INSTANCE = new KeyComparator();

    @Override
    public int compare(Object o1, Object o2) {
        return ((Song) o1).artist.compareTo(((Song) o2).artist);
    }
}
