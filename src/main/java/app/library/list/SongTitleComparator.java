/*
 * Orders songs by their artistName field, lowercased before comparing, so letter case alone never
 * decides the order.
 */
package app.library.list;

import app.audio.library.Song;

import java.util.Comparator;

public final class SongTitleComparator implements Comparator {
    public static final SongTitleComparator instance = new SongTitleComparator();

    @Override public int compare(Object objA, Object objB) {
        Song a = (Song) objA, b = (Song) objB;
        String aa = a.artistName, bb = b.artistName;
        return aa.toLowerCase().compareTo(bb.toLowerCase());
    }
}
