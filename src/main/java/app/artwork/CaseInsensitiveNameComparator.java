/*
 * Orders Song objects by artist, ignoring case, through one shared instance.
 */
package app.artwork;

import app.audio.library.Song;

import java.util.Comparator;

public final class CaseInsensitiveNameComparator implements Comparator {

    public static final CaseInsensitiveNameComparator INSTANCE =
            new CaseInsensitiveNameComparator();

    @Override
    public final int compare(Object obj1, Object obj2) {
        Song song1 = (Song) obj1;
        Song song2 = (Song) obj2;
        // Both artists are lowercased before compareTo; non-Song arguments throw
        // ClassCastException at the casts.
        return song1.artist.toLowerCase().compareTo(song2.artist.toLowerCase());
    }
}
