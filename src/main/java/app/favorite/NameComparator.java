/*
 * Orders Songs by title after lowercasing both, so "apple" sorts before "Banana". Both arguments
 * must be Songs with non-null titles.
 */
package app.favorite;

import app.audio.library.Song;

import java.util.Comparator;

public final class NameComparator implements Comparator {
	public static final NameComparator INSTANCE = new NameComparator();
	@Override
	public final int compare(Object obj, Object other) {
		final Song name1 = (Song) obj;
		final Song name2 = (Song) other;
		String lowerCase = name1.title.toLowerCase();
		String otherLowerCase = name2.title.toLowerCase();
		return lowerCase.compareTo(otherLowerCase);
	}
}
