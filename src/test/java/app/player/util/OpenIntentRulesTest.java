/*
 * Each test first calls library(), because it clears and refills the shared static
 * AudioRepository.songs with three hand-made songs. The search test then calls
 * PlaybackUtils.searchTracks with title, album and artist arguments, where null means unused. It
 * compares the keys of the results in list order. The id test checks readLongExtra on long,
 * numeric-string, non-numeric and missing extras, and checks findTrackName lookups by album id and
 * artist id.
 */
package app.player.util;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import app.audio.library.AudioRepository;
import app.audio.library.Song;

import com.peldero.frannyplayer.HostStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Rules: the ids and names another app's intent carries, and the matching of its search fields. */
@RunWith(RobolectricTestRunner.class)
public class OpenIntentRulesTest {

    /** title, artist, album, album id, artist id (Song: artistName = artist, artist = album, dateAdded = album id, albumId = artist id) */
    private static void library() {
        // Songs 1 and 3 share a title that differs only in case, and songs 2 and 3 share album
        // Coastline, artist Anna, album id 202 and artist id 100, so each filter below has an
        // overlap to separate.
        Object[][] rows = {{"Red Kite", "Fieldnotes", "Open Country", 203L, 103L},
                {"Blue", "Anna", "Coastline", 202L, 100L}, {"red kite", "Anna", "Coastline", 202L, 100L}};
        AudioRepository.songs.clear();
        // Keys run 1, 2, 3 in row order, which the expected key lists below rely on.
        long key = 1;
        for (Object[] r : rows) {
            Song s = new Song();
            s.key = key++;
            s.title = (String) r[0];
            s.artistName = (String) r[1];
            s.artist = (String) r[2];
            s.dateAdded = (Long) r[3];
            s.albumId = (Long) r[4];
            AudioRepository.songs.add(s);
        }
    }

    @Test
    public void searchFieldsMatchIgnoringCaseAndTogether() {
        library();
        // Case is ignored: "RED KITE" matches both key 1 and key 3, returned in list order.
        assertEquals(List.of(1L, 3L), HostStart.keys(PlaybackUtils.searchTracks("RED KITE", null, null)));
        // Title and album must both match: only key 3 is "red kite" on Coastline.
        assertEquals(List.of(3L), HostStart.keys(PlaybackUtils.searchTracks("Red Kite", "coastline", null)));
        assertEquals(List.of(1L), HostStart.keys(PlaybackUtils.searchTracks("red kite", null, "fieldnotes")));
        assertEquals(List.of(2L, 3L), HostStart.keys(PlaybackUtils.searchTracks(null, "Coastline", "anna")));
        // Each value matches some song on its own, but no song has all three, so the fields
        // combine with AND.
        assertEquals(List.of(), HostStart.keys(PlaybackUtils.searchTracks("Blue", "Open Country", "Anna")));
        assertEquals(List.of(1L), HostStart.keys(PlaybackUtils.searchTracks(null, null, "FIELDNOTES")));
        // With every field null the result is empty, not the whole library.
        assertEquals(List.of(), HostStart.keys(PlaybackUtils.searchTracks(null, null, null)));
    }

    @Test
    public void idsComeFromALongOrAStringExtraAndNameTheAlbumOrArtist() {
        library();
        assertEquals(203L, PlaybackUtils.readLongExtra(new Intent().putExtra("albumId", 203L), "albumId", "album"));
        // With no long under "artistId", the string "100" under the second key "artist" is parsed
        // to 100.
        assertEquals(100L, PlaybackUtils.readLongExtra(new Intent().putExtra("artist", "100"), "artistId", "artist"));
        // A string that does not parse as a number gives -1, the same as no extra at all.
        assertEquals(-1L, PlaybackUtils.readLongExtra(new Intent().putExtra("playlist", "x7"), "playlistId", "playlist"));
        assertEquals(-1L, PlaybackUtils.readLongExtra(new Intent(), "playlistId", "playlist"));
        // With false, 202 is looked up as an album id (the dateAdded field) and yields the album
        // name Coastline. With true, 103 is looked up as an artist id (the albumId field) and
        // yields Fieldnotes. An unknown id yields "".
        assertEquals("Coastline", PlaybackUtils.findTrackName(202, false));
        assertEquals("Fieldnotes", PlaybackUtils.findTrackName(103, true));
        assertEquals("", PlaybackUtils.findTrackName(999, true));
    }
}
