/*
 * Orders songs so higher countPlayed values come first; swapping the arguments to Integer.compare
 * reverses its natural ascending order.
 */
package app.library;

import app.audio.library.Song;

import java.util.Comparator;

public final class PlayCountComparator implements Comparator {

    public static final PlayCountComparator INSTANCE = new PlayCountComparator();

    @Override
    public final int compare(Object o1, Object o2) {
      // Compare int 'play count', descending
     return Integer.compare(((Song) o2).countPlayed, ((Song) o1).countPlayed);
  }
}
