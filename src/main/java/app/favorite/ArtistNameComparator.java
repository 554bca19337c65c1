/*
 * Orders Song objects by their artist field with both sides lowercased; each argument is cast to
 * Song, and the shared INSTANCE is used.
 */
package app.favorite;

import app.audio.library.Song;

import java.util.Comparator;

public final class ArtistNameComparator implements Comparator {

    public final static ArtistNameComparator INSTANCE = new ArtistNameComparator();

    @Override
    public final int compare(Object first, Object second) {

        Song song1 = (Song) first;
        Song song2 = (Song) second;

        return song1.artist.toLowerCase().compareTo(song2.artist.toLowerCase());
    }
}
