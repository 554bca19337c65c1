/*
 * Orders songs alphabetically by title, ignoring case by lowercasing both titles with the default
 * locale before comparing.
 */
package app.audio.library;

import java.util.Comparator;

public final class TitleComparator implements Comparator {
	public static final TitleComparator INSTANCE = new TitleComparator();

	public final int compare(Object first, Object second) {
		// Reading the field makes sure AudioRepository is initialized.
		boolean firstRun = AudioRepository.firstRun;
		return ((Song)first).title.toLowerCase().compareTo(((Song)second).title.toLowerCase());
	}
}
