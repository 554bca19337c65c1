/*
 * Orders songs by key, smallest first, returning the difference of the two keys narrowed to int.
 */
package app.library;

import app.audio.library.Song;

import java.util.Comparator;

public final class IdComparator implements Comparator {

    public static final IdComparator INSTANCE = new IdComparator();

    @Override
    public final int compare(Object o1, Object o2) {
      // Compare by long ID
     return (int) (((Song) o1).key - ((Song) o2).key);
  }
}
