/*
 * Orders songs by year, earliest first, using the difference of the two year values; instance is a
 * shared, stateless comparator.
 */
package app.artwork;

import app.audio.library.Song;

import java.util.Comparator;

public final class SongOrderComparator implements Comparator {
    public static final SongOrderComparator instance = new SongOrderComparator();

    @Override
    public int compare(final Object o1, final Object o2) {
        final Song s1 = (Song) o1;
        final Song s2 = (Song) o2;
        return s1.year - s2.year;
    }
}
