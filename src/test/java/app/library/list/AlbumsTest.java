/*
 * Drives the albums tab of a started MainActivity end to end through clicks in Robolectric. The
 * grid and the album page it opens are swapped in the tab's child fragment manager at
 * R.id.tab2_root_frame, and the album page is an ArtistFragment with isArtist false. The steps
 * build on each other: the row tap sets the playback queue that the shuffle button then reorders,
 * and the options dialog is looked up in the page's parent fragment manager.
 */
package app.library.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.library.Song;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.fragments.subs.ArtistFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** A card of the albums grid opens the album page with its songs; a row plays, shuffle plays shuffled, options share the album; back returns to the grid. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    @Test
    public void cardOpensAlbumPageThatPlaysShufflesAndShares() throws Exception {
        MainActivity activity = HostStart.start();
        HostStart.listTab(activity, 1);
        Fragment tab = HostStart.tab(activity, 1);
        // The tab hosts the grid as a child fragment in its root frame, which is also where the
        // album page replaces it.
        AlbumsFragment grid = (AlbumsFragment) tab.getChildFragmentManager().findFragmentById(R.id.tab2_root_frame);
        // The recycler is laid out first because findViewHolderForAdapterPosition returns null for
        // positions with no bound view.
        HostStart.layout(grid.recyclerView, 4000);
        View card = grid.recyclerView.findViewHolderForAdapterPosition(2).itemView;
        // Position 2 of the grid is the album Early Hours in the seeded library.
        assertEquals("Early Hours", ((TextView) card.findViewById(R.id.text_album)).getText().toString());
        HostStart.pause();
        card.performClick();
        // The page swap is awaited, and the fragment is read only once the frame holds an
        // ArtistFragment.
        HostStart.waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.tab2_root_frame) instanceof ArtistFragment, 3000);
        ArtistFragment page = (ArtistFragment) tab.getChildFragmentManager().findFragmentById(R.id.tab2_root_frame);
        HostStart.settle(500);
        assertFalse(page.isArtist);
        assertEquals("Early Hours", page.titleView.getText().toString());
        // Two songs with a total length of 6:42, joined by a middle dot.
        assertEquals("2 songs·6:42", page.infoView.getText().toString());
        assertEquals(List.of("Morning Light", "Quiet Street"), HostStart.titles(page.adapter.getSongs()));

        HostStart.layout(page.recyclerView, 4000);
        // The list must start at or below the bottom of the app bar, so the header covers no rows.
        assertTrue("song list over the header", page.recyclerView.getTop() >= page.appBar.getBottom());
        // Position 1 is the second song; the queue becomes the whole album, with playback starting
        // at that song.
        page.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        HostStart.waitFor(() -> PlaybackController.mediaPlayer != null
                && shadowOf(PlaybackController.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED, 5000);
        assertEquals("Quiet Street", PlaybackQueue.getCurrentSong().title);
        assertEquals(List.of("Morning Light", "Quiet Street"), HostStart.titles(PlaybackQueue.queue));
        // The album title is recorded as the source of the queue.
        assertEquals("Early Hours", PlaybackQueue.sourceTitle);

        HostStart.pause();
        page.getView().findViewById(R.id.button_shuffle).performClick();
        HostStart.settle(500);
        assertTrue(PlaybackQueue.shuffled);
        // Shuffle turns shuffling on and makes the first shuffled song current.
        assertEquals(PlaybackQueue.shuffledQueue.get(0), PlaybackQueue.getCurrentSong());

        HostStart.pause();
        page.getView().findViewById(R.id.button_options).performClick();
        HostStart.pause();
        // The options menu is a DialogFragment tagged dialog_menu in the page's parent fragment
        // manager, and it is titled with the album.
        DialogFragment menu = (DialogFragment) page.getParentFragmentManager().findFragmentByTag("dialog_menu");
        assertTrue(menu.getDialog().isShowing());
        assertEquals("Early Hours", ((TextView) menu.getView().findViewById(R.id.title)).getText().toString());
        RecyclerView items = menu.getView().findViewById(R.id.recycler_view);
        HostStart.layout(items, 4000);
        // Share is the fourth entry of the menu.
        View share = items.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Share", ((TextView) share.findViewById(R.id.text_view)).getText().toString());
        share.performClick();
        HostStart.settle(300);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND_MULTIPLE intent whose streams are the media-store
        // content URIs of the page's songs, in the page's order.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> streams = new ArrayList<>();
        for (Song s : page.adapter.getSongs()) streams.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, s.key));
        assertEquals(streams, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        HostStart.pause();
        page.getView().findViewById(R.id.button_back).performClick();
        HostStart.waitFor(() -> tab.getChildFragmentManager().findFragmentById(R.id.tab2_root_frame) instanceof AlbumsFragment, 3000);
        // Back restores the grid, which still lists the four albums.
        assertEquals(4, HostStart.listTab(activity, 1).size());
    }
}
