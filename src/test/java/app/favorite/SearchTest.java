package app.favorite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.fragments.subs.ArtistFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.playback.PlaybackController;
import app.playback.PlaybackQueue;

/** J15: the drawer's search screen lists matching tracks, artists and albums; a track plays, an album opens its page. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void typedTextListsMatchesThatPlayOrOpenTheirPage() throws Exception {
        MainActivity activity = HostStart.start();
        HostStart.selectDrawerItem(activity, R.id.search);
        HostStart.waitFor(() -> find(activity, SearchFragment.class) != null, 5000);
        SearchFragment search = find(activity, SearchFragment.class);
        assertEquals(activity.getString(R.string.search_enter_word), search.messageView.getText().toString());

        search.searchInput.setText("AN ");
        assertEquals(List.of("Harbour Song | Anna Berg", "Night Train | Milo Grant", "Morning Light | Anna Berg",
                "Quiet Street | Anna Berg", "Anna Berg | 2 albums·3 songs·10:44", "Milo Grant | 1 albums·1 songs·2:56"),
                rows(search.recyclerView));

        search.searchInput.setText("zzz");
        assertEquals(View.VISIBLE, search.messageView.getVisibility());
        assertEquals(activity.getString(R.string.search_no_result), search.messageView.getText().toString());

        search.searchInput.setText("train");
        rows(search.recyclerView);
        pause();
        search.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        HostStart.waitFor(() -> PlaybackController.mediaPlayer != null
                && shadowOf(PlaybackController.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED, 5000);
        assertEquals("Night Train", PlaybackQueue.getCurrentSong().title);
        assertEquals(6, PlaybackQueue.queue.size());

        search.searchInput.setText("coast");
        assertEquals(List.of("Coastline | 1 songs·4:02"), rows(search.recyclerView));
        pause();
        search.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        HostStart.waitFor(() -> find(activity, ArtistFragment.class) != null
                && find(activity, ArtistFragment.class).getView() != null, 5000);
        ArtistFragment page = find(activity, ArtistFragment.class);
        HostStart.settle(500);
        assertEquals("Coastline", page.titleView.getText().toString());
        assertEquals(1, page.adapter.getSongs().size());
        assertEquals("Harbour Song", page.adapter.getSongs().get(0).title);
    }

    private static <T extends Fragment> T find(MainActivity activity, Class<T> type) {
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (type.isInstance(f) && f.isResumed()) return type.cast(f);
            if (f.isAdded()) all.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    private static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && !(view instanceof android.widget.Button)) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) texts.add(text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
