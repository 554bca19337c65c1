/*
 * Orders songs by title without regard to case, lowering both titles with the default locale; it
 * gives the same result as TitleCaseComparator.
 */
package app.favorite;

import app.audio.library.Song;

import java.util.Comparator;

public final class TitleComparator2 implements Comparator {
    public static final TitleComparator2 INSTANCE = new TitleComparator2();

    @Override
    public int compare(Object o1, Object o2) {
        return (((Song) o1).title).toLowerCase().compareTo(((Song) o2).title.toLowerCase());
    }
}
