/*
 * Both titles are lower-cased with the default locale and compared char by char, giving the same
 * ordering as TitleComparator for every pair.
 */
package app.library;

import app.audio.library.Song;

import java.util.Comparator;

public final class TitleOrderComparator implements Comparator {
    public static final TitleOrderComparator INSTANCE = new TitleOrderComparator();

    @Override
    public final int compare(Object o1, Object o2) {
      // Compare by title, ignoring case
     String title = ((Song) o1).title.toLowerCase();
     return title.compareTo(((Song) o2).title.toLowerCase());
  }
}
