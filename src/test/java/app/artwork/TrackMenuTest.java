/*
 * Drives the full main activity through one long scenario: each track-menu action is fired on the
 * first row of the songs tab and checked against the static queue, the tab's fragment manager,
 * started intents, toasts and the audio list provider, then a folder is blocked from the folders
 * tab. The steps share the library and the blocked set, so later expected counts depend on the
 * steps before them.
 */
package app.artwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.library.list.ArtistFragment2;
import app.library.list.SongListFragment;
import app.playback.PlaybackQueue;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.model.AudioListCP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeSet;

/** The track menu enqueues, opens add-to-playlist, shares, blocks (hidden from the library) and asks the system to delete; the folder menu blocks a folder. */
@RunWith(RobolectricTestRunner.class)
public class TrackMenuTest {

    @Test
    public void trackAndFolderMenusActOnTheLibrary() throws Exception {
        MainActivity activity = HostStart.start();
        HostStart.listTab(activity, 0);
        Fragment tab = HostStart.tab(activity, 0);
        FragmentManager fm = tab.getChildFragmentManager();
        SongListFragment songs = (SongListFragment) fm.findFragmentById(R.id.tab1_root_frame);
        Song first = AudioRepository.songs.get(0);
        assertEquals("Harbour Song", first.title);

        // Clearing the shared static queue makes the size check count only this step's addition.
        PlaybackQueue.queue.clear();
        menuOnFirstRow(songs, fm, 0, "Add to queue");
        assertEquals(1, PlaybackQueue.queue.size());
        assertEquals(first, PlaybackQueue.queue.get(0));

        menuOnFirstRow(songs, fm, 1, "Add to playlist");
        assertTrue(((DialogFragment) fm.findFragmentByTag("add_to_playlist_dialog")).getDialog().isShowing());
        ((DialogFragment) fm.findFragmentByTag("add_to_playlist_dialog")).dismiss();

        // Sharing goes through a chooser whose wrapped ACTION_SEND intent carries the song's
        // MediaStore content URI, built from its key.
        menuOnFirstRow(songs, fm, 4, "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, first.key),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Deletion asks the system for consent through an IntentSender; the test answers RESULT_OK
        // itself and then waits for the deleted toast.
        menuOnFirstRow(songs, fm, 6, "Delete");
        ShadowActivity.IntentSenderRequest consent = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(consent);
        shadowOf(activity).callOnActivityResult(consent.requestCode, Activity.RESULT_OK, null);
        HostStart.settle(300);
        assertEquals(activity.getString(R.string.toast_deleted), ShadowToast.getTextOfLatestToast());

        menuOnFirstRow(songs, fm, 5, "Block");
        confirm(fm);
        // The block is recorded asynchronously, so the test polls the provider for up to 5000 ms
        // before comparing the exact key set.
        HostStart.waitFor(() -> blockedKeys(activity).size() == 1, 5000);
        assertEquals(new TreeSet<>(java.util.List.of(first.key)), blockedKeys(activity));
        assertFalse(AudioRepository.songs.contains(first));
        // One blocked song leaves five in the songs tab.
        assertEquals(5, HostStart.listTab(activity, 0).size());

        HostStart.listTab(activity, 3);
        FragmentManager fm3 = HostStart.tab(activity, 3).getChildFragmentManager();
        ArtistFragment2 folders = (ArtistFragment2) fm3.findFragmentById(R.id.tab4_root_frame);
        HostStart.layout(folders.recyclerView, 4000);
        View fieldnotes = folders.recyclerView.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Fieldnotes", ((TextView) fieldnotes.findViewById(R.id.text_artist)).getText().toString());
        HostStart.pause();
        fieldnotes.findViewById(R.id.button_options).performClick();
        // Blocking the folder adds two more keys, taking the blocked set from 1 to 3 and the
        // library to 3 songs; the title loop confirms which two left.
        HostStart.clickMenu(fm3, 6, "Block folder", 500);
        confirm(fm3);
        HostStart.waitFor(() -> blockedKeys(activity).size() == 3, 5000);
        assertEquals(3, AudioRepository.songs.size());
        for (Song s : AudioRepository.songs) assertFalse(s.title, "Red Kite".equals(s.title) || "Long Road Home".equals(s.title));
        assertEquals(2, HostStart.listTab(activity, 3).size());
    }

    private static void menuOnFirstRow(SongListFragment songs, FragmentManager fm, int position, String label) throws InterruptedException {
        // The list is laid out before the view holder at position 0 is looked up, since
        // findViewHolderForAdapterPosition returns null for a row that is not bound.
        HostStart.pause();
        HostStart.layout(songs.recyclerView, 4000);
        songs.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        HostStart.clickMenu(fm, position, label, 500);
    }

    private static void confirm(FragmentManager fm) throws InterruptedException {
        // Both block actions ask for confirmation in a dialog tagged dialog_msg, and only its OK
        // button carries the block out.
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("dialog_msg");
        assertTrue(dialog.getDialog().isShowing());
        dialog.getView().findViewById(R.id.button_ok).performClick();
        HostStart.settle(500);
    }

    private static TreeSet<Long> blockedKeys(MainActivity activity) {
        TreeSet<Long> keys = new TreeSet<>();
        // Collects every audio_id marked blocked; a TreeSet makes the comparison independent of
        // row order and duplicates.
        try (Cursor c = activity.getContentResolver().query(AudioListCP.AUDIO_LIST_URI, new String[]{"audio_id"},
                "is_blocked = 1", null, null)) {
            while (c != null && c.moveToNext()) keys.add(c.getLong(0));
        }
        return keys;
    }
}
