/*
 * Orders Song objects by their artist field, ignoring case by lower-casing both values; a single
 * shared instance is exposed.
 */
package app.artwork;

import app.audio.library.Song;

import java.util.Comparator;

public final class TitleComparator3 implements Comparator {

    public static final TitleComparator3 instance = new TitleComparator3();

    @Override
    public final int compare(Object o1, Object o2) {
        Song u1 = (Song) o1;
        Song u2 = (Song) o2;
        return u1.artist.toLowerCase().compareTo(u2.artist.toLowerCase());
    }
}
