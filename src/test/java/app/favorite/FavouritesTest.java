/*
 * Drives favourites through the UI of a started app, checking the result each time in the app's
 * audio list through its content provider. Two hearts on the songs tab mark favourites in tap
 * order, and the toolbar action opens FavoriteFragment. There the test removes a row and undoes
 * the removal, shuffles, and saves the favourites as a playlist. It reorders them by a drag,
 * reopens the screen to see the order kept, and clears them all. favourites() and members() turn
 * the provider rows into short strings, so each wait compares against one expected value.
 */
package app.favorite;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.playback.PlaybackController;
import app.playback.PlaybackQueue;
import app.ui.dialog.NewPlaylistDialog;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.model.AudioListCP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Hearts on song rows store favourites; the toolbar action opens them; remove with undo, play, save as playlist, reorder, clear. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void heartsStoreFavouritesThatTheFavouritesScreenListsPlaysSavesAndClears() throws Exception {
        MainActivity activity = HostStart.start();
        HostStart.listTab(activity, 0);
        // The songs tab is found by the tag that ViewPager's fragment adapter gives page 0.
        RecyclerView songs = HostStart.list(activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":0").getView());
        HostStart.row(songs, 2).findViewById(R.id.button_favorite).performClick(); // Morning Light, id 1
        HostStart.gap();
        HostStart.row(songs, 0).findViewById(R.id.button_favorite).performClick(); // Harbour Song, id 3
        // Tap order becomes play order: song 1 first, then song 3.
        HostStart.waitFor(() -> "1:1 3:2".equals(favourites()), 10000);

        HostStart.gap();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.favorites).getActionView().performClick();
        HostStart.waitFor(() -> HostStart.find(activity, FavoriteFragment.class) != null, 6000);
        FavoriteFragment page = HostStart.find(activity, FavoriteFragment.class);
        HostStart.gap();
        assertEquals(List.of("Morning Light | Anna Berg", "Harbour Song | Anna Berg"), texts(page.recyclerView));

        // The first tap removes Morning Light, and the list and the stored rows drop to song 3
        // only.
        HostStart.row(page.recyclerView, 0).findViewById(R.id.button_favorite).performClick();
        HostStart.row(page.recyclerView, 0).findViewById(R.id.button_favorite).performClick(); // a quick second tap removes nothing more
        HostStart.waitFor(() -> "3:2".equals(favourites()), 10000);
        assertEquals(List.of("Harbour Song | Anna Berg"), texts(page.recyclerView));
        HostStart.gap();
        // Undo restores song 1 to its old place, first in the order.
        page.undoButton.performClick();
        HostStart.waitFor(() -> "1:1 3:2".equals(favourites()), 10000);
        assertEquals(List.of("Morning Light | Anna Berg", "Harbour Song | Anna Berg"), texts(page.recyclerView));

        HostStart.gap();
        page.getView().findViewById(R.id.button_shuffle).performClick();
        // Shuffle queues both favourites under source id -777 and starts playing.
        HostStart.waitFor(() -> PlaybackQueue.sourceId == -777 && PlaybackController.isPlaying(), 10000);
        assertEquals(2, PlaybackQueue.queue.size());

        HostStart.gap();
        page.getView().findViewById(R.id.button_options).performClick();
        // The first option opens the new playlist dialog, and saving as "Best" stores songs 1 and
        // 3 in that order.
        HostStart.pick(activity, 0);
        NewPlaylistDialog save = HostStart.find(activity, NewPlaylistDialog.class);
        ((TextView) save.getView().findViewById(R.id.edit_text)).setText("Best");
        save.getView().findViewById(R.id.button_ok).performClick();
        HostStart.waitFor(() -> "1 3".equals(members("Best")), 10000);

        HostStart.gap();
        // Moving row 0 onto row 1 swaps them on screen, and leaving the screen writes the new
        // order 3:1 1:2.
        page.adapter.new DragCallback(3, 8).onMove(page.recyclerView, page.recyclerView.getChildViewHolder(HostStart.row(page.recyclerView, 0)),
                page.recyclerView.getChildViewHolder(HostStart.row(page.recyclerView, 1)));
        page.getView().findViewById(R.id.button_back).performClick();
        HostStart.waitFor(() -> "3:1 1:2".equals(favourites()), 10000);
        HostStart.gap();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.favorites).getActionView().performClick();
        HostStart.waitFor(() -> HostStart.find(activity, FavoriteFragment.class) != null, 6000);
        page = HostStart.find(activity, FavoriteFragment.class);
        // Reopening the screen reads the stored order back from the provider.
        assertEquals(List.of("Harbour Song | Anna Berg", "Morning Light | Anna Berg"), texts(page.recyclerView));

        HostStart.gap();
        page.getView().findViewById(R.id.button_options).performClick();
        // The option at position 4 removes every favourite, leaving no rows in the provider or on
        // screen.
        HostStart.pick(activity, 4);
        HostStart.waitFor(() -> "".equals(favourites()), 10000);
        assertEquals(List.of(), texts(page.recyclerView));
    }

    /** "id:play_order" of the rows marked is_checked or holding a favourite order in the app's audio list, by play order. */
    private static String favourites() {
        List<String> rows = new ArrayList<>();
        // CAST makes both the greater-than-zero test and the sort numeric, whatever form
        // play_order is stored in.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(AudioListCP.AUDIO_LIST_URI,
                new String[]{"audio_id", "play_order"}, "is_checked=1 OR CAST(play_order AS INTEGER)>0", null, "CAST(play_order AS INTEGER)")) {
            while (c != null && c.moveToNext()) rows.add(c.getLong(0) + ":" + c.getInt(1));
        }
        // Rows are joined with single spaces, so an empty result is "".
        return String.join(" ", rows);
    }

    private static String members(String name) {
        List<String> ids = new ArrayList<>();
        // Song ids of the playlist with this name, in play order, joined with spaces.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(AudioListCP.PLAYLISTS_URI,
                new String[]{"audio_id"}, "playlist_name=?", new String[]{name}, "play_order")) {
            while (c != null && c.moveToNext()) ids.add(String.valueOf(c.getLong(0)));
        }
        return String.join(" ", ids);
    }

    private static List<String> texts(RecyclerView list) {
        // Scrolls back to the first item before the layout pass, so the texts read start from the
        // top of the list.
        list.scrollToPosition(0);
        HostStart.layout(list, 10000);
        return HostStart.rowTexts(list);
    }
}
