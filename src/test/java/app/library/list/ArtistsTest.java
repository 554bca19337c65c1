/*
 * Drives the artists tab of a started MainActivity through clicks: a row's options menu, then the
 * artist page that replaces the list at R.id.tab3_root_frame in the tab's child fragment manager.
 * On that page it uses the AlbumListFragment strip and the play, shuffle and options buttons. Song
 * lists whose order is not fixed are compared as sorted title sets, and favourites are read back
 * from the app's audio list provider. The strip steps depend on order: each filter is cleared by
 * tapping cell 0 before the next one is tried.
 */
package app.library.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import app.audio.library.Song;
import app.favorite.AlbumListFragment;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.fragments.subs.ArtistFragment;
import com.peldero.frannyplayer.model.AudioListCP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.TreeSet;

/** An artist row's options play the artist; the row opens the artist page whose album strip filters its songs (tap one album, long-press to leave one out); a song plays, shuffle, options add the artist to favourites. */
@RunWith(RobolectricTestRunner.class)
public class ArtistsTest {

    @Test
    public void artistRowPlaysAndOpensArtistPageWithAlbumStrip() throws Exception {
        MainActivity activity = HostStart.start();
        HostStart.listTab(activity, 2);
        // ViewPager tabs are found by the tag FragmentPagerAdapter gives them: android:switcher:
        // plus the pager id and the position.
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":2");
        FragmentManager fm = tab.getChildFragmentManager();
        AlbumFragment artists = (AlbumFragment) fm.findFragmentById(R.id.tab3_root_frame);
        HostStart.layout(artists.recyclerView, 4000);
        View row = artists.recyclerView.findViewHolderForAdapterPosition(0).itemView;

        HostStart.pause();
        row.findViewById(R.id.button_options).performClick();
        // Menu item 0, Play, queues all of the first artist's songs; the queue is compared as a
        // set because its order is not checked here.
        HostStart.clickMenu(fm, 0, "Play", 300);
        HostStart.waitFor(() -> PlaybackController.mediaPlayer != null
                && shadowOf(PlaybackController.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED, 5000);
        assertEquals(titles("Harbour Song", "Morning Light", "Quiet Street"), set(PlaybackQueue.queue));
        assertEquals("Anna Berg", PlaybackQueue.getCurrentSong().artistName);

        HostStart.pause();
        row.performClick();
        HostStart.waitFor(() -> fm.findFragmentById(R.id.tab3_root_frame) instanceof ArtistFragment, 3000);
        ArtistFragment page = (ArtistFragment) fm.findFragmentById(R.id.tab3_root_frame);
        HostStart.settle(500);
        assertTrue(page.isArtist);
        assertEquals("Anna Berg", page.titleView.getText().toString());
        // Two albums and three songs, 10:44 in total.
        assertEquals("2 albums·3 songs·10:44", page.infoView.getText().toString());
        assertEquals(titles("Harbour Song", "Morning Light", "Quiet Street"), set(page.adapter.getSongs()));

        AlbumListFragment strip = (AlbumListFragment) page.getChildFragmentManager().findFragmentByTag("AlbumListFragment");
        HostStart.layout(strip.recyclerView, 4000);
        // Three cells for two albums: the extra cell at position 0 brings back every song, as the
        // later taps show.
        assertEquals(3, strip.recyclerView.getAdapter().getItemCount());
        View cell = strip.recyclerView.findViewHolderForAdapterPosition(1).itemView;
        String album = ((TextView) cell.findViewById(R.id.text_album_name)).getText().toString();
        cell.performClick();
        HostStart.settle(300);
        // Tapping a cell keeps only the songs whose artist field equals the cell's album name;
        // Coastline has one song and the other album has two.
        for (Song s : page.adapter.getSongs()) assertEquals(album, s.artist);
        assertEquals(album.equals("Coastline") ? 1 : 2, page.adapter.getItemCount());
        strip.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        HostStart.settle(300);
        assertEquals(3, page.adapter.getItemCount());
        // A long press does the opposite and leaves that album out, so the two counts swap.
        strip.recyclerView.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        HostStart.settle(300);
        for (Song s : page.adapter.getSongs()) assertTrue(!album.equals(s.artist));
        assertEquals(album.equals("Coastline") ? 2 : 1, page.adapter.getItemCount());
        // The long press is also counted in the default shared preferences.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("album_list_long_press_count", 0));
        // Cell 0 restores all three songs before the song list is used.
        strip.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        HostStart.settle(300);

        HostStart.layout(page.recyclerView, 4000);
        View songRow = page.recyclerView.findViewHolderForAdapterPosition(2).itemView;
        String title = ((TextView) songRow.findViewById(R.id.text_title)).getText().toString();
        songRow.performClick();
        // Tapping the third row plays that song, with the whole artist list as the queue and the
        // artist as its source.
        HostStart.waitFor(() -> title.equals(PlaybackQueue.getCurrentSong().title), 3000);
        assertEquals("Anna Berg", PlaybackQueue.sourceTitle);
        assertEquals(page.adapter.getSongs(), PlaybackQueue.queue);

        View shuffle = page.getView().findViewById(R.id.button_shuffle);
        int[] at = new int[2], mini = new int[2];
        shuffle.getLocationInWindow(at);
        activity.bottomSheetFragment.miniPlayControlLayout.getLocationInWindow(mini);
        // The message is shown if, in window coordinates, the bottom of the shuffle button reaches
        // past the top of the mini player.
        assertTrue("shuffle behind the mini player", at[1] + shuffle.getHeight() <= mini[1]);
        HostStart.pause();
        shuffle.performClick();
        HostStart.settle(500);
        assertTrue(PlaybackQueue.shuffled);
        assertEquals(PlaybackQueue.shuffledQueue.get(0), PlaybackQueue.getCurrentSong());

        HostStart.pause();
        page.getView().findViewById(R.id.button_options).performClick();
        // Menu item 1 adds the artist's songs to favourites, and the check waits until three keys
        // are flagged in the provider.
        HostStart.clickMenu(fm, 1, "Add to favorites", 300);
        HostStart.waitFor(() -> checkedKeys(activity).size() == 3, 5000);
        TreeSet<Long> keys = new TreeSet<>();
        for (Song s : page.adapter.getSongs()) keys.add(s.key);
        assertEquals(keys, checkedKeys(activity));
    }

    /**
     * Reads the audio ids with is_checked = 1 from the app's audio list provider; a null cursor
     * gives an empty set.
     */
    private static TreeSet<Long> checkedKeys(MainActivity activity) {
        TreeSet<Long> keys = new TreeSet<>();
        try (Cursor c = activity.getContentResolver().query(AudioListCP.AUDIO_LIST_URI, new String[]{"audio_id"},
                "is_checked = 1", null, null)) {
            while (c != null && c.moveToNext()) keys.add(c.getLong(0));
        }
        return keys;
    }

    private static TreeSet<String> titles(String... titles) {
        return new TreeSet<>(List.of(titles));
    }

    /**
     * Sorted title sets let two song lists be compared without regard to order or repeats.
     */
    private static TreeSet<String> set(List<Song> songs) {
        TreeSet<String> t = new TreeSet<>();
        for (Song s : songs) t.add(s.title);
        return t;
    }
}
