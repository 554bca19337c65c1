/*
 * Orders songs so larger timePlayed values come first, by passing the second song before the first
 * to Long.compare.
 */
package app.library;

import app.audio.library.Song;

import java.util.Comparator;

public final class LastPlayedComparator implements Comparator {

    public static final LastPlayedComparator INSTANCE = new LastPlayedComparator();

    @Override
    public final int compare(Object o1, Object o2) {
      // Compare long 'time played', descending
     return Long.compare(((Song) o2).timePlayed, ((Song) o1).timePlayed);
  }
}
