/*
 * Orders songs by their artist field, lower-cased before a natural String comparison, so "beta"
 * sorts after "Alpha".
 */
package app.library.list;

import app.audio.library.Song;

import java.util.Comparator;
import java.util.HashSet;

public final class ArtistNameComparator implements Comparator {
    public static final ArtistNameComparator INSTANCE = new ArtistNameComparator();

    public final int compare(Object obj1, Object obj2) {
        Song song1 = (Song) obj1;
        Song song2 = (Song) obj2;
        HashSet<Long> ids = AlbumAdapter.placeholderIds;
        return song1.artist.toLowerCase().compareTo(song2.artist.toLowerCase());
    }
}
