package app.ui.dialog;

import app.audio.library.Song;

import java.util.Comparator;

/**
 * Orders songs by title, ignoring case. Titles must not be null.
 */
public final class TitleComparator implements Comparator<Song> {
    public static final TitleComparator INSTANCE = new TitleComparator();

    @Override
    public int compare(Song s1, Song s2) {
        // Lowercases using the default locale, so the order can vary with device language.
        return s1.title.toLowerCase().compareTo(s2.title.toLowerCase());
    }
}
