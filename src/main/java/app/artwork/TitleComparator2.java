/*
 * Orders songs alphabetically by title, ignoring case by lowercasing both titles with the default
 * locale; instance is a shared comparator.
 */
package app.artwork;

import app.audio.library.Song;

import java.util.Comparator;

public final class TitleComparator2 implements Comparator {
    public static final TitleComparator2 instance = new TitleComparator2();

    @Override
    public int compare(final Object o1, final Object o2) {
        final Song s1 = (Song) o1;
        final Song s2 = (Song) o2;
        return s1.title.toLowerCase().compareTo(s2.title.toLowerCase());
    }
}
