/*
 * Orders songs by title regardless of case, comparing the lowercased titles lexicographically;
 * INSTANCE is one shared, stateless instance.
 */
package app.ui.dialog;

import app.audio.library.Song;

import java.util.Comparator;

public final class NameComparator implements Comparator<Song> {
    public static final NameComparator INSTANCE = new NameComparator();

    @Override
    public int compare(Song s1, Song s2) {
        return s1.title.toLowerCase().compareTo(s2.title.toLowerCase());
    }
}
