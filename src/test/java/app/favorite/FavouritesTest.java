package app.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.playback.PlaybackController;
import app.playback.PlaybackQueue;
import app.ui.dialog.MenuDialog;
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

/** J7: hearts on song rows store favourites; the toolbar action opens them; remove with undo, play, save as playlist, reorder, clear. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void heartsStoreFavouritesThatTheFavouritesScreenListsPlaysSavesAndClears() throws Exception {
        MainActivity activity = HostStart.start();
        HostStart.listTab(activity, 0);
        RecyclerView songs = list(activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":0").getView());
        row(songs, 2).findViewById(R.id.button_favorite).performClick(); // Morning Light, id 1
        gap();
        row(songs, 0).findViewById(R.id.button_favorite).performClick(); // Harbour Song, id 3
        HostStart.waitFor(() -> "1:1 3:2".equals(favourites()), 10000);

        gap();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.favorites).getActionView().performClick();
        HostStart.waitFor(() -> find(activity, FavoriteFragment.class) != null, 6000);
        FavoriteFragment page = find(activity, FavoriteFragment.class);
        gap();
        assertEquals(List.of("Morning Light | Anna Berg", "Harbour Song | Anna Berg"), texts(page.recyclerView));

        row(page.recyclerView, 0).findViewById(R.id.button_favorite).performClick();
        HostStart.waitFor(() -> "3:2".equals(favourites()), 10000);
        assertEquals(List.of("Harbour Song | Anna Berg"), texts(page.recyclerView));
        gap();
        page.undoButton.performClick();
        HostStart.waitFor(() -> "1:1 3:2".equals(favourites()), 10000);
        assertEquals(List.of("Morning Light | Anna Berg", "Harbour Song | Anna Berg"), texts(page.recyclerView));

        gap();
        page.getView().findViewById(R.id.button_shuffle).performClick();
        HostStart.waitFor(() -> PlaybackQueue.sourceId == -777 && PlaybackController.isPlaying(), 10000);
        assertEquals(2, PlaybackQueue.queue.size());

        gap();
        page.getView().findViewById(R.id.button_options).performClick();
        pick(activity, 0);
        NewPlaylistDialog save = find(activity, NewPlaylistDialog.class);
        ((TextView) save.getView().findViewById(R.id.edit_text)).setText("Best");
        save.getView().findViewById(R.id.button_ok).performClick();
        HostStart.waitFor(() -> "1 3".equals(members("Best")), 10000);

        gap();
        page.adapter.new DragCallback(3, 8).onMove(page.recyclerView, page.recyclerView.getChildViewHolder(row(page.recyclerView, 0)),
                page.recyclerView.getChildViewHolder(row(page.recyclerView, 1)));
        page.getView().findViewById(R.id.button_back).performClick();
        HostStart.waitFor(() -> "3:1 1:2".equals(favourites()), 10000);
        gap();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.favorites).getActionView().performClick();
        HostStart.waitFor(() -> find(activity, FavoriteFragment.class) != null, 6000);
        page = find(activity, FavoriteFragment.class);
        assertEquals(List.of("Harbour Song | Anna Berg", "Morning Light | Anna Berg"), texts(page.recyclerView));

        gap();
        page.getView().findViewById(R.id.button_options).performClick();
        pick(activity, 4);
        HostStart.waitFor(() -> "".equals(favourites()), 10000);
        assertEquals(List.of(), texts(page.recyclerView));
    }

    /** "id:play_order" of the rows marked is_checked or holding a favourite order in the app's audio list, by play order. */
    private static String favourites() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(AudioListCP.AUDIO_LIST_URI,
                new String[]{"audio_id", "play_order"}, "is_checked=1 OR CAST(play_order AS INTEGER)>0", null, "CAST(play_order AS INTEGER)")) {
            while (c != null && c.moveToNext()) rows.add(c.getLong(0) + ":" + c.getInt(1));
        }
        return String.join(" ", rows);
    }

    private static String members(String name) {
        List<String> ids = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(AudioListCP.PLAYLISTS_URI,
                new String[]{"audio_id"}, "playlist_name=?", new String[]{name}, "play_order")) {
            while (c != null && c.moveToNext()) ids.add(String.valueOf(c.getLong(0)));
        }
        return String.join(" ", ids);
    }

    /** Lets the app's rapid-click and navigation windows pass on the host clock. */
    private static void gap() throws InterruptedException {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        HostStart.settle(200);
    }

    private static void pick(MainActivity activity, int index) throws InterruptedException {
        gap();
        row(find(activity, MenuDialog.class).recyclerView, index).performClick();
        gap();
    }


    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(MainActivity activity, Class<T> type) {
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
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
        assertTrue("no row " + index, holder != null);
        return holder.itemView;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
    }

    private static List<String> texts(RecyclerView list) {
        list.scrollToPosition(0);
        layout(list);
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
