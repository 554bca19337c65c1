/*
 * Orders songs by title, ignoring case by lowering both titles with the default locale before
 * comparing them.
 */
package app.favorite;

import app.audio.library.Song;

import java.util.Comparator;

public final class TitleCaseComparator implements Comparator {
    public static final TitleCaseComparator INSTANCE = new TitleCaseComparator();

    @Override
    public int compare(Object o1, Object o2) {
        return ((Song) o1).title.toLowerCase().compareTo(((Song) o2).title.toLowerCase());
    }
}
