/*
 * Builds four songs by hand and calls PlaybackUtils.getSortedRelatedTracks with modes 100 to 103,
 * checking which songs each mode picks and in what order. In these cases, 100 keeps the album and
 * sorts by track number. 101 keeps the artist and sorts by album name, then track. 102 keeps
 * exactly the same folder and sorts by title. 103 gives nothing.
 */
package app.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.audio.library.AudioRepository;
import app.audio.library.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The songs an album, artist or folder menu acts on (PlaybackUtils.getSortedRelatedTracks). */
@RunWith(RobolectricTestRunner.class)
public class RelatedTracksTest {

    /** title, album (Song.artist), artist (Song.artistName), file path (Song.album), track number (Song.year) */
    private static Song song(String title, String album, String artist, String path, int track) {
        Song s = new Song();
        s.key = title.hashCode();
        s.title = title;
        s.artist = album;
        s.artistName = artist;
        s.album = path;
        s.year = track;
        return s;
    }

    @Test
    public void albumInTrackOrderArtistByAlbumThenTrackFolderExactByTitle() {
        Song b2 = song("alpha", "Blue", "Ann", "/m/Ann/alpha.mp3", 2);
        Song b1 = song("Zulu", "Blue", "Ann", "/m/Ann/zulu.mp3", 1);
        Song a1 = song("Mike", "amber", "Ann", "/m/Ann Live/mike.mp3", 1);
        Song other = song("Echo", "Red", "Bob", "/m/Ann/Sub/echo.mp3", 1);
        AudioRepository.songs.clear();
        // The list order b2, other, a1, b1 differs from the expected orders for modes 100 and 101,
        // so those assertions test the sorting rather than insertion order.
        AudioRepository.songs.addAll(List.of(b2, other, a1, b1));

        // Album Blue: b1 (track 1) comes before b2 (track 2), although b2 is first in the list.
        assertEquals(List.of(b1, b2), PlaybackUtils.getSortedRelatedTracks(b2, 100));
        // All three Ann songs; "amber" precedes "Blue", which an ordinal comparison would reverse
        // since 'B' sorts before 'a', so album names are compared ignoring case.
        assertEquals(List.of(a1, b1, b2), PlaybackUtils.getSortedRelatedTracks(b1, 101));
        // Folder /m/Ann holds b2 and b1 only; /m/Ann Live and /m/Ann/Sub share the prefix but are
        // left out, and "alpha" precedes "Zulu" with case ignored.
        assertEquals(List.of(b2, b1), PlaybackUtils.getSortedRelatedTracks(b1, 102));
        // other's folder /m/Ann/Sub contains no other song, so only other is returned.
        assertEquals(List.of(other), PlaybackUtils.getSortedRelatedTracks(other, 102));
        assertTrue(PlaybackUtils.getSortedRelatedTracks(b1, 103).isEmpty());
    }
}
