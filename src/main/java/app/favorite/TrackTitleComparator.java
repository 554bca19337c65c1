/*
 * Stateless comparator with one shared INSTANCE that orders Song objects by title, ignoring case
 * by lowercasing both titles.
 */
package app.favorite;

import app.audio.library.Song;

import java.util.Comparator;

public final class TrackTitleComparator implements Comparator {
    public static final TrackTitleComparator INSTANCE = new TrackTitleComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        Song song = (Song) obj;
        // For example, "beta" against "Alpha" compares "beta" with "alpha", so Alpha sorts first;
        // a null title throws NullPointerException.
        return song.title.toLowerCase().compareTo(((Song) obj2).title.toLowerCase());
    }
}
