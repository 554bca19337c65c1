/*
 * Orders songs ascending by sortOrder using plain int subtraction; Album.replaceSongs sorts with
 * it.
 */
package app.audio.library;

import java.util.Comparator;

public final class OrderComparator implements Comparator {
	public static final OrderComparator INSTANCE = new OrderComparator();

	public final int compare(Object first, Object second) {
		return ((Song)first).sortOrder - ((Song)second).sortOrder;
	}
}
