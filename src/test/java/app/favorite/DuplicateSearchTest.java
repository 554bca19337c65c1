/*
 * Checks the duplicate loader: the similarity score it gives two titles, and which songs one run
 * returns in each mode. A run posts its result on the default EventBus. search() therefore
 * registers a Results subscriber, runs the loader on the calling thread, unregisters the
 * subscriber and clears sticky events, and only then reads the found keys.
 */
package app.favorite;

import static org.junit.Assert.assertEquals;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.audio.library.Song;
import app.event.AppEvent;

/** The rules of the duplicate search. */
@RunWith(RobolectricTestRunner.class)
public class DuplicateSearchTest {

    /**
     * Keeps the items of the load-finished event and ignores every other event name.
     */
    public static class Results {
        List<Song> found;

        @Subscribe
        public void on(AppEvent event) {
            if ("EventsToAdapter.NOTIFY_LOAD_DUPLICATES_FINISH".equals(event.name)) found = event.items;
        }
    }

    @Test
    public void similarityIsTheShareOfUneditedCharactersIgnoringCase() {
        // The score is one minus edits over the longer length: "Song" needs one insertion to
        // become "Songs", so 1 - 1/5 = 0.8, and "Red Kites" gives 1 - 1/9.
        assertEquals(0.8, DuplicateAdapter.DuplicateLoader.similarity("Song", "Songs"), 1e-9);
        assertEquals(8 / 9.0, DuplicateAdapter.DuplicateLoader.similarity("Red Kites", "Red Kite"), 1e-9);
        assertEquals(1.0, DuplicateAdapter.DuplicateLoader.similarity("Red Kite", "RED KITE"), 0);
        // "abcd" to "xbcy" takes two substitutions, 1 - 2/4 = 0.5, and two empty strings count as
        // identical.
        assertEquals(0.5, DuplicateAdapter.DuplicateLoader.similarity("abcd", "xbcy"), 1e-9);
        assertEquals(0.0, DuplicateAdapter.DuplicateLoader.similarity("abc", "xyz"), 0);
        assertEquals(1.0, DuplicateAdapter.DuplicateLoader.similarity("", ""), 0);
    }

    @Test
    public void exactNeedsEqualTitleAndArtistSimilarMoreThanFourFifthsOfBoth() {
        ArrayList<Song> songs = new ArrayList<>(List.of(song(1, "Morning Light", "Anna Berg"), song(2, "Red Kites", "Milo Grant"),
                song(3, "Morning light", "Anna Berg"), song(4, "Song", "The Fieldnotes"), song(5, "Songs", "The Fieldnotes"),
                song(6, "Morning Light", "Anna Berg"), song(7, "Red Kite", "The Fieldnotes")));
        // Exact mode drops song 3, whose title differs only in case. Similar mode adds it back,
        // but not 4 and 5, whose 0.8 is not more than four fifths, nor 2 and 7, whose artists
        // differ. Title-only mode lets 7 and 2 in.
        assertEquals(List.of(1L, 6L), search(songs, false, true));
        assertEquals(List.of(1L, 3L, 6L), search(songs, false, false));
        assertEquals(List.of(1L, 3L, 6L, 7L, 2L), search(songs, true, false));
    }

    private static List<Long> search(ArrayList<Song> songs, boolean titleOnly, boolean exact) {
        Results results = new Results();
        EventBus.getDefault().register(results);
        new DuplicateAdapter.DuplicateLoader(songs, titleOnly, exact).run();
        EventBus.getDefault().unregister(results);
        // Sticky events would reach any subscriber registered later, so none are left on the
        // default bus for the next test.
        EventBus.getDefault().removeAllStickyEvents();
        List<Long> keys = new ArrayList<>();
        for (Song s : results.found) keys.add(s.key);
        return keys;
    }

    private static Song song(long key, String title, String artist) {
        Song s = new Song();
        s.key = key;
        s.title = title;
        s.artistName = artist;
        return s;
    }
}
