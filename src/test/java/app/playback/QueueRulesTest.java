/*
 * Checks PlaybackQueue's static rules without a player or activity: stepping and wrapping in queue
 * or shuffled order, and how setSource and setSourceWithId keep the current song and pick a label.
 * It also covers telling repeated playlist entries apart by sortOrder, the repeat cycle, enqueue,
 * and the saved copy of a replaced queue. emptyQueue resets the shared static fields before each
 * test, and PlayerRulesTest calls it too.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.audio.library.Song;

import com.peldero.frannyplayer.HostStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The queue rules playback rests on: stepping and wrapping, sources, playlist entries, repeat cycle, enqueue, saved state. */
@RunWith(RobolectricTestRunner.class)
public class QueueRulesTest {

    @Before
    public void emptyQueue() {
        PlaybackQueue.queue.clear();
        PlaybackQueue.shuffledQueue.clear();
        PlaybackQueue.currentSong = null;
        PlaybackQueue.shuffled = false;
        PlaybackQueue.hasSourceId = false;
        PlaybackQueue.sourceId = 0;
        PlaybackQueue.repeatMode = 0;
        PlaybackQueue.stateSaved = false;
    }

    /**
     * sortOrder is what tells two entries of the same song apart in a playlist.
     */
    static Song song(long key, int sortOrder) {
        Song s = new Song();
        s.key = key;
        s.sortOrder = sortOrder;
        s.title = "song " + key;
        return s;
    }

    static ArrayList<Song> songs(long... keys) {
        ArrayList<Song> list = new ArrayList<>();
        // Every song from this helper has sortOrder 0 and the title "song <key>".
        for (long k : keys) list.add(song(k, 0));
        return list;
    }

    @Test
    public void stepsWrapAtBothEndsAndFollowTheActiveOrder() {
        assertNull(PlaybackQueue.nextSong(true));
        // With no current song, setting a source makes its first entry current.
        PlaybackQueue.setSource(songs(1, 2, 3), "All", "All", false);
        assertEquals(1, PlaybackQueue.getCurrentSong().key);
        // Each call with true moves the current song on: to 2, to 3, then it wraps to 1.
        assertEquals(2, PlaybackQueue.nextSong(true).key);
        assertEquals(3, PlaybackQueue.nextSong(true).key);
        assertEquals(1, PlaybackQueue.nextSong(true).key);
        assertEquals(3, PlaybackQueue.getSongAtOffset(PlaybackQueue.queue, -1).key);
        // Indexes wrap by the queue size of 3: -1 gives the last entry and 3 gives the first.
        assertEquals(3, PlaybackQueue.getSongAt(-1).key);
        assertEquals(1, PlaybackQueue.getSongAt(3).key);

        PlaybackQueue.shuffled = true;
        ArrayList<Song> order = PlaybackQueue.shuffledQueue;
        int at = PlaybackQueue.getCurrentPosition();
        // With shuffle on, the next song is the entry after the current position in shuffledQueue,
        // taken modulo the size of 3.
        assertEquals(order.get((at + 1) % 3).key, PlaybackQueue.nextSong(false).key);
        // a current song outside the list: the first entry, whatever the offset
        PlaybackQueue.currentSong = song(9, 0);
        assertEquals(1, PlaybackQueue.getSongAtOffset(PlaybackQueue.queue, 1).key);
        assertEquals(-1, PlaybackQueue.getCurrentPosition());
        // no current song at all, as after enqueueing into an empty queue: the same
        PlaybackQueue.currentSong = null;
        assertEquals(1, PlaybackQueue.getSongAtOffset(PlaybackQueue.queue, 1).key);
        assertEquals(-1, PlaybackQueue.indexOfCurrentSong());
    }

    @Test
    public void sourcesKeepTheCurrentSongAndPlaylistEntriesMatchOnOrder() {
        // This Song object is not the list's own, yet it is found at index 1, so the lookup does
        // not rest on identity.
        PlaybackQueue.currentSong = song(2, 0);
        PlaybackQueue.setSource(songs(1, 2, 3), "Album", PlaybackQueue.albumTitle, false);
        assertEquals(2, PlaybackQueue.getCurrentSong().key);
        assertEquals(1, PlaybackQueue.indexOfCurrentSong());
        assertEquals(3, PlaybackQueue.shuffledQueue.size());

        // a playlist may hold one song twice: the entry is told apart by its order
        ArrayList<Song> playlist = new ArrayList<>(List.of(song(5, 1), song(6, 2), song(5, 3)));
        PlaybackQueue.currentSong = playlist.get(2);
        PlaybackQueue.setSourceWithId(playlist, "Mix", 12, false);
        assertEquals(PlaybackQueue.playlistTitle, PlaybackQueue.sourceLabel);
        // Key 5 is also at index 0, but the current entry has sortOrder 3, so the position found
        // is 2.
        assertEquals(2, PlaybackQueue.getCurrentPosition());
        // One step past the last entry wraps to the first, which is key 5 with sortOrder 1.
        assertEquals(5, PlaybackQueue.getSongAtOffset(PlaybackQueue.queue, 1).key);
        assertEquals(1, PlaybackQueue.getSongAtOffset(PlaybackQueue.queue, 1).sortOrder);

        PlaybackQueue.setSourceWithId(songs(7), "Favs", -777, false);
        assertEquals(PlaybackQueue.favoriteTitle, PlaybackQueue.sourceLabel);
        // the playlist was saved for the drawer's last played list
        assertEquals(3, PlaybackQueue.savedQueue.size());
        assertEquals(12, PlaybackQueue.savedSourceId);
        assertSame(playlist.get(2), PlaybackQueue.savedCurrentSong);
    }

    @Test
    public void repeatCyclesEnqueueSkipsDuplicatesAndRestoreSkipsTheSnapshot() {
        PlaybackQueue.cycleRepeatMode();
        // The cycle runs 0, 1, 2 and back to 0.
        assertEquals(1, PlaybackQueue.repeatMode);
        PlaybackQueue.cycleRepeatMode();
        PlaybackQueue.cycleRepeatMode();
        assertEquals(0, PlaybackQueue.repeatMode);

        PlaybackQueue.setSource(songs(1, 2), "All", "All", false);
        // Key 2 is already queued and is skipped, while key 4 is appended. The shuffled order
        // grows with the queue, and the source title becomes the queue title.
        PlaybackQueue.enqueue(song(2, 0));
        PlaybackQueue.enqueue(song(4, 0));
        assertEquals(List.of(1L, 2L, 4L), HostStart.keys(PlaybackQueue.queue));
        assertEquals(3, PlaybackQueue.shuffledQueue.size());
        assertEquals(PlaybackQueue.queueTitle, PlaybackQueue.sourceTitle);

        PlaybackQueue.setSource(songs(8), "Other", "Other", false);
        PlaybackQueue.stateSaved = true;
        // With stateSaved set, this source change leaves the snapshot alone. savedQueue still
        // holds 1, 2, 4 from before the switch to song 8, not song 8.
        PlaybackQueue.setSource(songs(1, 2, 4), "Back", "Back", false);
        assertEquals(List.of(1L, 2L, 4L), HostStart.keys(PlaybackQueue.savedQueue));
    }
}
