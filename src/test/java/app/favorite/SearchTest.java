/*
 * Opens the search screen from the drawer and types queries into its input. Each query checks the
 * rows or the message the screen shows. A track result starts playback and an album result opens
 * its page, an ArtistFragment holding that album's songs. rows() forces a layout pass so the
 * adapter's rows exist before their texts are read.
 */
package app.favorite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.fragments.subs.ArtistFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import app.playback.PlaybackController;
import app.playback.PlaybackQueue;

/** The drawer's search screen lists matching tracks, artists and albums; a track plays, an album opens its page. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void typedTextListsMatchesThatPlayOrOpenTheirPage() throws Exception {
        MainActivity activity = HostStart.start();
        HostStart.selectDrawerItem(activity, R.id.search);
        HostStart.waitFor(() -> HostStart.findResumed(activity, SearchFragment.class) != null, 5000);
        SearchFragment search = HostStart.findResumed(activity, SearchFragment.class);
        // Before anything is typed, the screen shows the enter-a-word message.
        assertEquals(activity.getString(R.string.search_enter_word), search.messageView.getText().toString());

        // Case and the trailing space are ignored, and a track matches on its title or its artist.
        // Tracks come first, then artists, each with album count, song count and total time.
        search.searchInput.setText("AN ");
        assertEquals(List.of("Harbour Song | Anna Berg", "Night Train | Milo Grant", "Morning Light | Anna Berg",
                "Quiet Street | Anna Berg", "Anna Berg | 2 albums·3 songs·10:44", "Milo Grant | 1 albums·1 songs·2:56"),
                rows(search.recyclerView));

        // A query with no match shows the no-result message.
        search.searchInput.setText("zzz");
        assertEquals(View.VISIBLE, search.messageView.getVisibility());
        assertEquals(activity.getString(R.string.search_no_result), search.messageView.getText().toString());

        search.searchInput.setText("train");
        rows(search.recyclerView);
        HostStart.pause();
        // Tapping the one track result plays it, but the queue holds six songs, not just that
        // result.
        search.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        HostStart.waitFor(() -> PlaybackController.mediaPlayer != null
                && shadowOf(PlaybackController.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED, 5000);
        assertEquals("Night Train", PlaybackQueue.getCurrentSong().title);
        assertEquals(6, PlaybackQueue.queue.size());

        search.searchInput.setText("coast");
        // An album row gives its song count and total time.
        assertEquals(List.of("Coastline | 1 songs·4:02"), rows(search.recyclerView));
        HostStart.pause();
        search.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the album opens an ArtistFragment titled after the album and listing only that
        // album's one song.
        HostStart.waitFor(() -> HostStart.findResumed(activity, ArtistFragment.class) != null
                && HostStart.findResumed(activity, ArtistFragment.class).getView() != null, 5000);
        ArtistFragment page = HostStart.findResumed(activity, ArtistFragment.class);
        HostStart.settle(500);
        assertEquals("Coastline", page.titleView.getText().toString());
        assertEquals(1, page.adapter.getSongs().size());
        assertEquals("Harbour Song", page.adapter.getSongs().get(0).title);
    }

    private static List<String> rows(RecyclerView list) {
        HostStart.layout(list, 10000);
        return HostStart.rowTexts(list);
    }
}
