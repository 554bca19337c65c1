/*
 * Checks two rules of the all-songs tab without starting an activity: titles sorted by
 * TitleOrderComparator give SongAdapter section letters in that same order, and
 * AppUtils.isRapidClick drops a tap that comes too soon after the last accepted one. The tap test
 * moves the Robolectric main looper clock instead of sleeping.
 */
package app.library.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.artwork.AppUtils;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.library.TitleOrderComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Rules under the all-songs tab: title order, fast-scroll letters, the guard against double taps. */
@RunWith(RobolectricTestRunner.class)
public class SongsTabRulesTest {

    private static Song song(String title) {
        Song s = new Song();
        s.title = title;
        return s;
    }

    @Test
    public void titlesSortWithoutCaseAndScrollLettersFollowThem() {
        ArrayList<Song> songs = new ArrayList<>(List.of(song("morning"), song("가방"), song("Zebra"), song("apple")));
        songs.sort(TitleOrderComparator.INSTANCE);
        // SongAdapter reads the static AudioRepository.songs, so it is cleared first to drop songs
        // left there by other tests.
        AudioRepository.songs.clear();
        AudioRepository.songs.addAll(songs);
        SongAdapter adapter = new SongAdapter(null);
        List<String> letters = new ArrayList<>();
        // The loop runs to size inclusive, so index 4 is one past the end and must give an empty
        // letter, like -1 below.
        for (int i = 0; i <= songs.size(); i++) letters.add(adapter.getSectionName(i));
        // Case is ignored, so "apple" sorts before "Zebra", and the Hangul title comes last under
        // its initial consonant.
        assertEquals(List.of("A", "M", "Z", "ㄱ", ""), letters);
        assertEquals("", adapter.getSectionName(-1));
    }

    @Test
    public void aSecondTapWithinHalfASecondIsDropped() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(AppUtils.isRapidClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(AppUtils.isRapidClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // This is 450 ms after the accepted tap and is still dropped. The dropped tap at 300 ms
        // did not restart the window, since the tap at 550 ms is accepted.
        assertTrue(AppUtils.isRapidClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(AppUtils.isRapidClick());
        assertTrue(AppUtils.isRapidClick());
    }
}
