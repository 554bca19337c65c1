/*
 * Orders Song objects by title, ignoring case by lower-casing both titles; a single shared
 * instance is exposed.
 */
package app.artwork;

import app.audio.library.Song;

import java.util.Comparator;

public final class NameComparator implements Comparator {

    public static final NameComparator instance = new NameComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        Song u1 = (Song) o1;
        Song u2 = (Song) o2;
        return u1.title.toLowerCase().compareTo(u2.title.toLowerCase());
    }
}
