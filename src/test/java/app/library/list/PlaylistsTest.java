/*
 * Walks the playlists tab of a started MainActivity through clicks and dialogs, checking each step
 * both on screen and in the app's playlists table through the content provider. The smart
 * playlists come first, and then a user playlist is made from the track menu of the songs tab.
 * That playlist is opened in FavoriteFragment2, edited with a swipe, an undo and a row move, and
 * played. It is then renamed and deleted from its row menu. All steps share this one playlist, so
 * each depends on the rows the earlier steps left.
 */
package app.library.list;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.favorite.FavoriteAdapter2;
import app.favorite.FavoriteFragment2;
import app.playback.PlaybackQueue;
import app.ui.dialog.AddToPlaylistDialog;
import app.ui.dialog.DeleteConfirmDialog;
import app.ui.dialog.OptionDialogFragment;
import app.ui.dialog.PlaylistNameDialog;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.model.AudioListCP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Smart playlists and their setting on tab 4; a user playlist created from the track menu, filled, opened, edited, reordered, played, renamed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    @Test
    public void userPlaylistIsCreatedFilledEditedPlayedRenamedAndDeleted() throws Exception {
        MainActivity activity = HostStart.start();
        // Rows read as title | info; nothing has been played yet, so only Recently added has
        // songs: six of them, 21:21 in total.
        assertEquals(List.of("Most played | 0 songs·0:00", "Last played | 0 songs·0:00", "Recently added | 6 songs·21:21"),
                HostStart.listTab(activity, 4));
        // Entry 5 of the third smart row's options opens the period choice, and row 1 of that
        // choice sets the recently-added period to 2.
        HostStart.row(HostStart.list(HostStart.tab(activity, 4).getView()), 2).findViewById(R.id.button_options).performClick();
        HostStart.pick(activity, 5);
        HostStart.row(HostStart.find(activity, OptionDialogFragment.class).recyclerView, 1).performClick();
        // The default of 1 given to getInt keeps the wait going until the stored value is 2.
        HostStart.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(activity).getInt("recent_added_period", 1) == 2, 6000);

        // track menu of the first two songs: add to playlist; a new one, then the existing one
        HostStart.listTab(activity, 0);
        RecyclerView songs = HostStart.list(HostStart.tab(activity, 0).getView());
        // A long press on a song opens its track menu, and entry 1 opens the add-to-playlist
        // dialog.
        songs.getChildAt(0).performLongClick();
        HostStart.pick(activity, 1);
        AddToPlaylistDialog add = HostStart.find(activity, AddToPlaylistDialog.class);
        add.getView().findViewById(R.id.button_new).performClick();
        add.nameInput.setText("Road Trip");
        add.getView().findViewById(R.id.button_save).performClick();
        // A new playlist named Road Trip is saved with the first song as its only member.
        HostStart.waitFor(() -> members("Road Trip").size() == 1, 10000);
        HostStart.gap();
        songs.getChildAt(1).performLongClick();
        HostStart.pick(activity, 1);
        AddToPlaylistDialog add2 = HostStart.find(activity, AddToPlaylistDialog.class);
        // For the second song, the dialog lists the one existing playlist, which is tapped to add
        // the song to it.
        HostStart.waitFor(() -> add2.adapter != null && add2.adapter.getItemCount() == 1, 10000);
        HostStart.row(add2.recyclerView, 0).performClick();
        // Road Trip becomes the fourth entry, after the three smart playlists, and holds both
        // songs.
        HostStart.waitFor(() -> PlaylistAdapter.playlists.size() == 4 && PlaylistAdapter.playlists.get(3).songs.size() == 2, 10000);
        assertEquals("Road Trip | 2 songs·8:25", HostStart.listTab(activity, 4).get(3));

        // open it: rows, swipe the first away and undo, play
        RecyclerView lists = HostStart.list(HostStart.tab(activity, 4).getView());
        HostStart.row(lists, 3).performClick();
        HostStart.waitFor(() -> HostStart.find(activity, FavoriteFragment2.class) != null, 6000);
        FavoriteFragment2 page = HostStart.find(activity, FavoriteFragment2.class);
        HostStart.gap();
        assertEquals(List.of("Harbour Song | Anna Berg", "Long Road Home | The Fieldnotes"), texts(page.recyclerView));
        View first = HostStart.row(page.recyclerView, 0);
        // A down event is sent to the first row before the swipe callback is run on its holder.
        first.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Swiping removes the row from the page and its song from the table; undo puts both back.
        page.adapter.new DragSwipeCallback(3, 8).onSwiped(page.recyclerView.getChildViewHolder(first), 8);
        HostStart.waitFor(() -> members("Road Trip").size() == 1, 10000);
        assertEquals(List.of("Long Road Home | The Fieldnotes"), texts(page.recyclerView));
        HostStart.gap();
        page.undoButton.performClick();
        HostStart.waitFor(() -> members("Road Trip").size() == 2, 10000);
        assertEquals(List.of("Harbour Song | Anna Berg", "Long Road Home | The Fieldnotes"), texts(page.recyclerView));
        HostStart.gap();
        page.getView().findViewById(R.id.button_shuffle).performClick();
        // Shuffle starts playback with the playlist named as the source of the queue.
        HostStart.waitFor(() -> "Road Trip".equals(PlaybackQueue.sourceTitle) && app.playback.PlaybackController.isPlaying(), 10000);
        // Moving row 0 onto row 1 swaps the two songs.
        page.adapter.new DragSwipeCallback(3, 8).onMove(page.recyclerView, page.recyclerView.getChildViewHolder(HostStart.row(page.recyclerView, 0)),
                page.recyclerView.getChildViewHolder(HostStart.row(page.recyclerView, 1)));
        page.getView().findViewById(R.id.button_back).performClick();
        // After back, the table holds the new order, ids 5 then 3, so the move is stored by the
        // time the page is left.
        HostStart.waitFor(() -> members("Road Trip").equals(List.of(5L, 3L)), 10000);
        HostStart.gap();

        // rename, then delete, through the row's options
        HostStart.row(HostStart.list(HostStart.tab(activity, 4).getView()), 3).findViewById(R.id.button_options).performClick();
        // Entry 5 of a user playlist's menu opens the rename dialog.
        HostStart.pick(activity, 5);
        PlaylistNameDialog rename = HostStart.find(activity, PlaylistNameDialog.class);
        ((TextView) rename.getView().findViewById(R.id.edit_text)).setText("Long Drive");
        rename.getView().findViewById(R.id.button_ok).performClick();
        // Membership is stored under the playlist name, so the rename must carry both rows to Long
        // Drive as well as change the title.
        HostStart.waitFor(() -> members("Long Drive").size() == 2 && PlaylistAdapter.playlists.size() == 4
                && "Long Drive".equals(PlaylistAdapter.playlists.get(3).title), 10000);
        assertEquals("Long Drive | 2 songs·8:25", HostStart.listTab(activity, 4).get(3));
        HostStart.row(HostStart.list(HostStart.tab(activity, 4).getView()), 3).findViewById(R.id.button_options).performClick();
        // Entry 6 deletes the playlist after the confirm dialog.
        HostStart.pick(activity, 6);
        HostStart.find(activity, DeleteConfirmDialog.class).getView().findViewById(R.id.button_ok).performClick();
        HostStart.waitFor(() -> members("Long Drive").isEmpty(), 10000);
        HostStart.gap();
        // Only the three smart playlists remain.
        assertEquals(3, HostStart.listTab(activity, 4).size());
    }

    /** The audio ids of the named playlist in the app's playlists table, by play order. */
    private static List<Long> members(String name) {
        // Rows are matched by name, so a renamed playlist is found only under its new name; a null
        // cursor gives an empty list.
        List<Long> ids = new ArrayList<>();
        try (Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(AudioListCP.PLAYLISTS_URI,
                new String[]{"audio_id"}, "playlist_name=?", new String[]{name}, "play_order")) {
            while (c != null && c.moveToNext()) ids.add(c.getLong(0));
        }
        return ids;
    }

    private static List<String> texts(RecyclerView list) {
        HostStart.row(list, 0);
        return HostStart.rowTexts(list);
    }
}
