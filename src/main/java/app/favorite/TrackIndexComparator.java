/*
 * Stateless comparator with one shared INSTANCE for sorting Song objects by playOrder; any other
 * object passed in fails the cast with ClassCastException.
 */
package app.favorite;

import app.audio.library.Song;

import java.util.Comparator;

public final class TrackIndexComparator implements Comparator {
    public static final TrackIndexComparator INSTANCE = new TrackIndexComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        Song song = (Song) obj;
        String str = FavoriteAdapter.favoriteTitle;
        // Ascending by playOrder, where the favourite order is kept.
        return song.playOrder - ((Song) obj2).playOrder;
    }
}
