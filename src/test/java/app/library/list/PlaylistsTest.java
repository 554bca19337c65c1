package app.library.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.favorite.FavoriteAdapter2;
import app.favorite.FavoriteFragment2;
import app.playback.PlaybackQueue;
import app.ui.dialog.AddToPlaylistDialog;
import app.ui.dialog.DeleteConfirmDialog;
import app.ui.dialog.MenuDialog;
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

/** J6: smart playlists and their setting on tab 4; a user playlist created from the track menu, filled, opened, edited, reordered, played, renamed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    @Test
    public void userPlaylistIsCreatedFilledEditedPlayedRenamedAndDeleted() throws Exception {
        MainActivity activity = HostStart.start();
        assertEquals(List.of("Most played | 0 songs·0:00", "Last played | 0 songs·0:00", "Recently added | 6 songs·21:21"),
                HostStart.listTab(activity, 4));
        row(list(tabPage(activity, 4).getView()), 2).findViewById(R.id.button_options).performClick();
        pick(activity, 5);
        row(find(activity, OptionDialogFragment.class).recyclerView, 1).performClick();
        HostStart.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(activity).getInt("recent_added_period", 1) == 2, 6000);

        // track menu of the first two songs: add to playlist; a new one, then the existing one
        HostStart.listTab(activity, 0);
        RecyclerView songs = list(tabPage(activity, 0).getView());
        songs.getChildAt(0).performLongClick();
        pick(activity, 1);
        AddToPlaylistDialog add = find(activity, AddToPlaylistDialog.class);
        add.getView().findViewById(R.id.button_new).performClick();
        add.nameInput.setText("Road Trip");
        add.getView().findViewById(R.id.button_save).performClick();
        HostStart.waitFor(() -> members("Road Trip").size() == 1, 10000);
        gap();
        songs.getChildAt(1).performLongClick();
        pick(activity, 1);
        AddToPlaylistDialog add2 = find(activity, AddToPlaylistDialog.class);
        HostStart.waitFor(() -> add2.adapter != null && add2.adapter.getItemCount() == 1, 10000);
        row(add2.recyclerView, 0).performClick();
        HostStart.waitFor(() -> PlaylistAdapter.playlists.size() == 4 && PlaylistAdapter.playlists.get(3).songs.size() == 2, 10000);
        assertEquals("Road Trip | 2 songs·8:25", HostStart.listTab(activity, 4).get(3));

        // open it: rows, swipe the first away and undo, play
        RecyclerView lists = list(tabPage(activity, 4).getView());
        row(lists, 3).performClick();
        HostStart.waitFor(() -> find(activity, FavoriteFragment2.class) != null, 6000);
        FavoriteFragment2 page = find(activity, FavoriteFragment2.class);
        gap();
        assertEquals(List.of("Harbour Song | Anna Berg", "Long Road Home | The Fieldnotes"), texts(page.recyclerView));
        View first = row(page.recyclerView, 0);
        first.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        page.adapter.new DragSwipeCallback(3, 8).onSwiped(page.recyclerView.getChildViewHolder(first), 8);
        HostStart.waitFor(() -> members("Road Trip").size() == 1, 10000);
        assertEquals(List.of("Long Road Home | The Fieldnotes"), texts(page.recyclerView));
        gap();
        page.undoButton.performClick();
        HostStart.waitFor(() -> members("Road Trip").size() == 2, 10000);
        assertEquals(List.of("Harbour Song | Anna Berg", "Long Road Home | The Fieldnotes"), texts(page.recyclerView));
        gap();
        page.getView().findViewById(R.id.button_shuffle).performClick();
        HostStart.waitFor(() -> "Road Trip".equals(PlaybackQueue.sourceTitle) && app.playback.PlaybackController.isPlaying(), 10000);
        page.adapter.new DragSwipeCallback(3, 8).onMove(page.recyclerView, page.recyclerView.getChildViewHolder(row(page.recyclerView, 0)),
                page.recyclerView.getChildViewHolder(row(page.recyclerView, 1)));
        page.getView().findViewById(R.id.button_back).performClick();
        HostStart.waitFor(() -> members("Road Trip").equals(List.of(5L, 3L)), 10000);
        gap();

        // rename, then delete, through the row's options
        row(list(tabPage(activity, 4).getView()), 3).findViewById(R.id.button_options).performClick();
        pick(activity, 5);
        PlaylistNameDialog rename = find(activity, PlaylistNameDialog.class);
        ((TextView) rename.getView().findViewById(R.id.edit_text)).setText("Long Drive");
        rename.getView().findViewById(R.id.button_ok).performClick();
        HostStart.waitFor(() -> members("Long Drive").size() == 2 && PlaylistAdapter.playlists.size() == 4
                && "Long Drive".equals(PlaylistAdapter.playlists.get(3).title), 10000);
        assertEquals("Long Drive | 2 songs·8:25", HostStart.listTab(activity, 4).get(3));
        row(list(tabPage(activity, 4).getView()), 3).findViewById(R.id.button_options).performClick();
        pick(activity, 6);
        find(activity, DeleteConfirmDialog.class).getView().findViewById(R.id.button_ok).performClick();
        HostStart.waitFor(() -> members("Long Drive").isEmpty(), 10000);
        gap();
        assertEquals(3, HostStart.listTab(activity, 4).size());
    }

    /** The audio ids of the named playlist in the app's playlists table, by play order. */
    private static List<Long> members(String name) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(AudioListCP.PLAYLISTS_URI,
                new String[]{"audio_id"}, "playlist_name=?", new String[]{name}, "play_order")) {
            while (c != null && c.moveToNext()) ids.add(c.getLong(0));
        }
        return ids;
    }

    private static Fragment tabPage(MainActivity activity, int tab) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":" + tab);
    }

    /** Lets the app's rapid-click and navigation windows pass on the host clock. */
    private static void gap() throws InterruptedException {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        HostStart.settle(200);
    }

    /** Taps a row of the open menu dialog. */
    private static void pick(MainActivity activity, int index) throws InterruptedException {
        gap();
        MenuDialog menu = find(activity, MenuDialog.class);
        row(menu.recyclerView, index).performClick();
        gap();
    }


    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(MainActivity activity, Class<T> type) {
        return (T) find(activity.getSupportFragmentManager(), type);
    }

    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving()) return f;
            Fragment inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View row(RecyclerView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
        assertTrue("no row " + index, holder != null);
        return holder.itemView;
    }

    private static List<String> texts(RecyclerView list) {
        row(list, 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> t = new ArrayList<>();
            collect(list.getChildAt(i), t);
            rows.add(String.join(" | ", t));
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && !(view instanceof android.widget.Button)) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) texts.add(text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
