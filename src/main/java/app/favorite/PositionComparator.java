/*
 * Orders Songs by year, ascending, by subtraction: years 1999 and 2005 give -6, so the 1999 song
 * comes first.
 */
package app.favorite;

import app.audio.library.Song;

import java.util.Comparator;

public final class PositionComparator implements Comparator {
	public static final PositionComparator INSTANCE = new PositionComparator();
	@Override
	public final int compare(Object obj, Object other) {
		final Song position1 = (Song) obj;
		final Song position2 = (Song) other;
		return position1.year - position2.year;
	}
}
