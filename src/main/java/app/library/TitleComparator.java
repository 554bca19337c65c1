/*
 * Lower-cases both titles with the default locale before a lexicographic compareTo, so "abc" sorts
 * before "Abd" despite the capital letter.
 */
package app.library;

import app.audio.library.Song;

import java.util.Comparator;

/** 
 * Compares songs by title, ignoring case.
 */
public final class TitleComparator implements Comparator {

    public static final TitleComparator INSTANCE = new TitleComparator();

    @Override
    public final int compare(Object o1, Object o2) {
     String title = ((Song) o1).title.toLowerCase();
     return title.compareTo(((Song) o2).title.toLowerCase());
  }
}
