/*
 * Fills the static song list with five songs and checks which of them an album page and an artist
 * page list, and in what order. It then checks how an album filter narrows the artist page and
 * which album names the artist's strip shows.
 */
package app.favorite;

import static org.junit.Assert.assertEquals;

import app.audio.library.AudioRepository;
import app.audio.library.Song;

import com.peldero.frannyplayer.HostStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Which songs the album and artist pages list, and how the artist page's album strip groups and filters them. */
@RunWith(RobolectricTestRunner.class)
public class ArtistPageRulesTest {

    /** title, album (Song.artist), artist (Song.artistName), track number (Song.year) */
    private static Song song(String title, String album, String artist, int track) {
        Song s = new Song();
        // Keys come from the title's hash, so each of the five titles gets its own key.
        s.key = title.hashCode();
        s.title = title;
        s.artist = album;
        s.artistName = artist;
        s.year = track;
        return s;
    }

    @Test
    public void pagesListTheirSongsAndTheStripFiltersByAlbum() {
        // The song list is static and shared across tests, so it is emptied before this test's
        // songs go in.
        AudioRepository.songs.clear();
        AudioRepository.songs.addAll(List.of(song("b", "Two", "Ann", 2), song("a", "Two", "Ann", 1),
                song("c", "one", "Ann", 1), song("d", "Two", "Bob", 1), song("e", " two ", "Ann", 3)));

        // Only songs whose album is exactly "Two" qualify, Bob's included, while " two " and "one"
        // stay out; the track 1 songs come before b at track 2.
        SongListAdapter album = new SongListAdapter(null, "Two", false, false);
        assertEquals(List.of("a", "d", "b"), HostStart.titles(album.getSongs()));

        SongListAdapter artist = new SongListAdapter(null, "Ann", true, false);
        assertEquals(List.of("e", "c", "a", "b"), HostStart.titles(artist.getSongs()));
        // With "Two" as the only filter name, reloading from the filtered list keeps just Ann's
        // two "Two" songs, and filterBy(null, true) afterwards leaves that result as it is.
        artist.filterNames = new ArrayList<>(List.of("Two"));
        artist.setSongs(artist.filtered);
        assertEquals(List.of("a", "b"), HostStart.titles(artist.getSongs()));
        artist.filterBy(null, true);
        assertEquals(List.of("a", "b"), HostStart.titles(artist.getSongs()));

        AlbumListFragment.AlbumAdapter strip = new AlbumListFragment.AlbumAdapter("Ann", null);
        // " two " adds no third name, yet the strip holds one item more than its two names.
        assertEquals(List.of("Two", "one"), strip.albumNames);
        assertEquals(3, strip.getItemCount());
    }
}
