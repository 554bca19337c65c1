/*
 * Compares Song objects by title, ignoring case by lowercasing both titles, through a shared
 * INSTANCE.
 */
package app.artwork;

import app.audio.library.Song;

import java.util.Comparator;

public final class TitleComparator implements Comparator {
    public static final TitleComparator INSTANCE = new TitleComparator();

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        return ((Song) obj).title.toLowerCase().compareTo(((Song) obj2).title.toLowerCase());
    }
}
