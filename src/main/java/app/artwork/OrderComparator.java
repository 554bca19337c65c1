/*
 * Orders Song objects by ascending year, using the difference of the two years; a shared instance
 * is exposed.
 */
package app.artwork;

import app.audio.library.Song;

import java.util.Comparator;

public final class OrderComparator implements Comparator {

    public static final OrderComparator instance = new OrderComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        Song u1 = (Song) o1;
        Song u2 = (Song) o2;
        return u1.year - u2.year;
    }
}
