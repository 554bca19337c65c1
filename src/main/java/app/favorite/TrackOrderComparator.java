/*
 * Stateless comparator with one shared INSTANCE that orders Song objects ascending by sortOrder;
 * SortAndNotifyRunnable sorts playlist items with it.
 */
package app.favorite;

import app.audio.library.Song;

import java.util.Comparator;

public final class TrackOrderComparator implements Comparator {
    public static final TrackOrderComparator INSTANCE = new TrackOrderComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        Song song = (Song) obj;
        // For example, sortOrder 4 against 1 gives 3, so the second song sorts ahead.
        return song.sortOrder - ((Song) obj2).sortOrder;
    }
}
