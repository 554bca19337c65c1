/*
 * Exercises removing a row from the playing queue by swiping it, checking the song order and
 * current song that PlaybackQueue's static fields hold afterwards. Because those fields are
 * static, queue() resets them before each test and builds a queue of songs keyed 1 to 4. swipe()
 * replays the two steps the list runs, in order: the adapter's touch callback removes the row,
 * then a PlaybackToggleTask acts on whether the removed row was the playing song.
 */
package app.ui.listeners2;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.library.list.SongAdapter;
import app.playback.PlaybackQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Swiping a row out of the playing queue: which song plays next, and the library as the fallback for an emptied queue. */
@RunWith(RobolectricTestRunner.class)
public class QueueRemovalTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own adapter.
     */
    NowPlayingAdapter adapter = new NowPlayingAdapter(null);

    @Before
    public void queue() {
        // Clears what an earlier test left in the static queue before setSource builds the queue
        // [1, 2, 3, 4].
        PlaybackQueue.queue.clear();
        PlaybackQueue.currentSong = null;
        PlaybackQueue.shuffled = false;
        PlaybackQueue.hasSourceId = false;
        PlaybackQueue.setSource(songs(1, 2, 3, 4), "Album", PlaybackQueue.albumTitle, false);
    }

    /**
     * Gives each song only a key and a title, "song k"; the assertions compare keys.
     */
    static ArrayList<Song> songs(long... keys) {
        ArrayList<Song> list = new ArrayList<>();
        for (long k : keys) {
            Song s = new Song();
            s.key = k;
            s.title = "song " + k;
            list.add(s);
        }
        return list;
    }

    /** Swipes the row at position the way the list does, then runs the follow-up the list posts. */
    private void swipe(int position) {
        adapter.lastTouchedPosition = position;
        // Read before the swipe: once the row is removed, the same position holds a different
        // song.
        boolean wasCurrent = PlaybackQueue.getSongAt(position).equals(PlaybackQueue.getCurrentSong());
        // The view holder is null, so the callback takes the row from lastTouchedPosition, which
        // is why that field is set first.
        adapter.new ItemTouchCallback(3, 8).onSwiped(null, ItemTouchHelper.RIGHT);
        new PlaybackToggleTask(adapter, wasCurrent, position).run();
    }

    private static List<Long> keys() {
        List<Long> keys = new ArrayList<>();
        for (Song s : PlaybackQueue.queue) keys.add(s.key);
        return keys;
    }

    @Test
    public void removingThePlayingSongMovesToTheOneAfterItOrWraps() {
        // The queue is [1, 2, 3, 4] and index 2 holds key 3, which plays.
        PlaybackQueue.setCurrentSong(PlaybackQueue.queue.get(2));
        swipe(2);
        assertEquals(List.of(1L, 2L, 4L), keys());
        assertEquals(4, PlaybackQueue.getCurrentSong().key);
        // Key 4 is now last, so removing it wraps to key 1 and leaves [1, 2].
        swipe(2);
        assertEquals(1, PlaybackQueue.getCurrentSong().key);
        // Key 2 is not playing, so removing it leaves [1] with key 1 still current, and the
        // shuffled copy shrinks to match.
        swipe(1);
        assertEquals(List.of(1L), keys());
        assertEquals(1, PlaybackQueue.getCurrentSong().key);
        assertEquals(1, PlaybackQueue.shuffledQueue.size());
    }

    @Test
    public void emptyingTheQueueFallsBackToTheLibraryAndStaleTouchesAreIgnored() {
        // Position 4 lies past the last index, 3, of the four-song queue, so the swipe is ignored
        // and all four songs stay.
        adapter.lastTouchedPosition = 4;
        adapter.new ItemTouchCallback(3, 8).onSwiped(null, ItemTouchHelper.RIGHT);
        assertEquals(4, PlaybackQueue.queueSize());

        AudioRepository.songs.clear();
        AudioRepository.songs.addAll(songs(7, 8));
        // A one-song queue: removing key 5 empties it, so the queue is refilled from the library
        // songs 7 and 8 and takes the all-songs title.
        PlaybackQueue.setSource(songs(5), "Album", PlaybackQueue.albumTitle, false);
        swipe(0);
        assertEquals(List.of(7L, 8L), keys());
        assertEquals(7, PlaybackQueue.getCurrentSong().key);
        assertEquals(SongAdapter.allListTitle, PlaybackQueue.sourceTitle);
    }
}
