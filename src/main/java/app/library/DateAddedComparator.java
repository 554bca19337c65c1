/*
 * Orders songs by their duration field, largest first, with arguments swapped into Long.compare so
 * no subtraction can overflow.
 */
package app.library;

import app.audio.library.Song;

import java.util.Comparator;

public final class DateAddedComparator implements Comparator {

    public static final DateAddedComparator INSTANCE = new DateAddedComparator();

    @Override
    public final int compare(Object o1, Object o2) {
     // Descending order
     return Long.compare(((Song) o2).duration, ((Song) o1).duration);
  }

}
