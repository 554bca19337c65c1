/*
 * Exercises the selection and bookkeeping behind smart playlists and favourites without any UI.
 * PlaylistLoader picks songs from plain Song objects under the static SettingsPrefs caps.
 * MenuOptionListener option ids write those caps to the default shared preferences.
 * PlaylistAdapter.createPlaylist assigns ids from its static list, and
 * FavoriteAdapter.refreshFavorites builds its queue from AudioRepository.songs. The tests that use
 * the static playlist and song lists reset them before acting.
 */
package app.library;

import static org.junit.Assert.assertEquals;

import androidx.preference.PreferenceManager;

import app.artwork.SettingsPrefs;
import app.audio.library.Album;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.favorite.FavoriteAdapter;
import app.library.list.MenuOptionListener;
import app.library.list.PlaylistAdapter;

import com.peldero.frannyplayer.HostStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules the playlists tab and favourites rest on: smart-playlist selection, their settings, new ids, favourite order. */
@RunWith(RobolectricTestRunner.class)
public class SmartPlaylistRulesTest {

    /**
     * Builds a bare song whose duration field is given an add time in epoch seconds, now minus
     * addedSecondsAgo; the recently-added selection is checked against these values here.
     */
    private static Song song(long key, int count, long timePlayed, long addedSecondsAgo) {
        Song s = new Song();
        s.key = key;
        s.title = "t" + key;
        s.countPlayed = count;
        s.timePlayed = timePlayed;
        s.duration = System.currentTimeMillis() / 1000 - addedSecondsAgo;
        return s;
    }

    @Test
    public void smartPlaylistsPickByCountTimeAndPeriodWithinTheirCaps() {
        long day = 86400;
        ArrayList<Song> songs = new ArrayList<>(List.of(song(1, 3, 500, 29 * day), song(2, 0, 0, 31 * day),
                song(3, 7, 100, day), song(4, 1, 900, 70 * day)));
        // Caps: two most-played songs, up to fifty recently played songs, and recently-added
        // period setting 1.
        SettingsPrefs.mostPlayedCount = 2;
        SettingsPrefs.lastPlayedCount = 50;
        SettingsPrefs.recentAddedPeriod = 1;
        // Play counts are 3, 0, 7 and 1 for keys 1 to 4; taking the highest first and cutting to
        // two gives keys 3 then 1.
        assertEquals(List.of(3L, 1L), HostStart.keys(PlaylistLoader.getMostPlayed(new ArrayList<>(songs))));
        // Times played of 900, 500 and 100 give keys 4, 1, 3; key 2, never played, is left out,
        // and the cap of fifty is not reached.
        assertEquals(List.of(4L, 1L, 3L), HostStart.keys(PlaylistLoader.getRecentlyPlayed(new ArrayList<>(songs))));
        // Period 1 keeps the songs added 1 and 29 days ago, newest first, and drops those added 31
        // and 70 days ago.
        assertEquals(List.of(3L, 1L), HostStart.keys(PlaylistLoader.getRecentlyAdded(new ArrayList<>(songs))));
        SettingsPrefs.recentAddedPeriod = 2;
        // Period 2 also takes the 31-day-old song but still not the 70-day-old one.
        assertEquals(List.of(3L, 1L, 2L), HostStart.keys(PlaylistLoader.getRecentlyAdded(new ArrayList<>(songs))));

        // a rebuild without recently added replaces slots 0 and 1 only
        ArrayList<Album> lists = new ArrayList<>(List.of(new Album(-1000, "a"), new Album(-2000, "b"),
                new Album(-3000, "c"), new Album(4, "mine")));
        // Slot 0 is refilled with the most-played pick, still capped at two, while the third smart
        // entry and the user playlist with id 4 keep their places and titles.
        PlaylistLoader.addSmartPlaylists(lists, songs, false);
        assertEquals(List.of(-1000L, -2000L, -3000L, 4L), List.of(lists.get(0).id, lists.get(1).id, lists.get(2).id, lists.get(3).id));
        assertEquals(List.of(3L, 1L), HostStart.keys(lists.get(0).songs));
        assertEquals("c", lists.get(2).title);
    }

    @Test
    public void countAndPeriodSettingsAreStored() {
        PlaylistAdapter.playlists.clear();
        PlaylistAdapter.playlists.addAll(List.of(new Album(-1000, "a"), new Album(-2000, "b"), new Album(-3000, "c")));
        // Options 10, 11 and 12 set the most-played count, the last-played count and the
        // recently-added period; the last argument is the index chosen in the menu.
        MenuOptionListener.instance.onOptionSelected(10, "", 2);
        MenuOptionListener.instance.onOptionSelected(11, "", 1);
        MenuOptionListener.instance.onOptionSelected(12, "", 2);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Index 2 stores 200 for the most-played count and 3 for the period, and index 1 stores
        // 100 for the last-played count.
        assertEquals(List.of(200, 100, 3), List.of(prefs.getInt("most_played_count", 0),
                prefs.getInt("last_played_count", 0), prefs.getInt("recent_added_period", 0)));
        // Index 0 for the most-played count stores 50.
        MenuOptionListener.instance.onOptionSelected(10, "", 0);
        assertEquals(50, prefs.getInt("most_played_count", 0));
    }

    @Test
    public void newPlaylistIdFollowsTheLargestAndFavouritesSortByTheirOrder() {
        PlaylistAdapter.playlists.clear();
        PlaylistAdapter.playlists.addAll(List.of(new Album(-1000, "a"), new Album(9, "x"), new Album(5, "y")));
        // With ids -1000, 9 and 5, the new playlist is appended with id 10, one past the largest.
        PlaylistAdapter.createPlaylist("z", new ArrayList<>());
        assertEquals(10L, PlaylistAdapter.playlists.get(3).id);
        PlaylistAdapter.playlists.subList(1, 4).clear();
        // With only the negative smart id left, the new id is 2 and the entry goes right after it.
        PlaylistAdapter.createPlaylist("w", new ArrayList<>());
        assertEquals(2L, PlaylistAdapter.playlists.get(1).id);

        AudioRepository.songs.clear();
        for (int k = 1; k <= 3; k++) {
            Song s = song(k, 0, 0, 0);
            // Songs 1 and 3 are favourites; play orders 9, 8, 7 run opposite to sort orders 1, 2,
            // 3, so the result shows which of the two is used.
            s.checked = k != 2;
            s.playOrder = 10 - k;
            s.sortOrder = k;
            AudioRepository.songs.add(s);
        }
        FavoriteAdapter.refreshFavorites(false);
        // Favourites keep only checked songs and follow playOrder: key 3, with 7, comes before key
        // 1, with 9.
        assertEquals(List.of(3L, 1L), HostStart.keys(FavoriteAdapter.queue));
    }
}
