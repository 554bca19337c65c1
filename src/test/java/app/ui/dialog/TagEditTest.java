/*
 * Works through MainActivity. A long-press on the first song row and menu row 2 open
 * EditTagDialog. The test first enters a non-numeric track, which must raise a toast and keep the
 * dialog open, and then a valid one. It checks the audio list row for audio_id 3, the Song in
 * AudioRepository and the song tab's text. A long-press in the album tab and menu row 6 then open
 * PlaylistNameDialog to rename an album, and the test checks rows 4 and 5 and song 5. The helpers
 * poll for dialogs across nested fragment managers, tap menu rows and read table rows as
 * pipe-joined strings.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.model.AudioListCP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.audio.library.AudioRepository;
import app.audio.library.Song;

/** The track menu's tag editor and the album menu's rename change the library and the audio list table. */
@RunWith(RobolectricTestRunner.class)
public class TagEditTest {

    @Test
    public void trackTagsAndAlbumNameAreChangedInTheLibraryAndTheTable() throws Exception {
        MainActivity activity = HostStart.start();
        HostStart.listTab(activity, 0);
        HostStart.shownList(activity, 0).getChildAt(0).performLongClick();
        // In this song menu, position 2 opens the tag editor; waitForDialog then confirms this by
        // the fragment tag "edit_tag".
        pickMenuItem(activity, 2);
        EditTagDialog tags = (EditTagDialog) waitForDialog(activity, "edit_tag");
        assertEquals("Harbour Song", tags.titleEdit.getText().toString());
        // The first row is the song with key 3, whose table row is checked below, and its track
        // number is 1.
        assertEquals("1", tags.trackEdit.getText().toString());
        tags.titleEdit.setText("Harbour Song (Live)");
        tags.artistEdit.setText("Anna Berg Trio");
        tags.albumEdit.setText("");
        // The number check only runs on OK, so the bad value is set together with the other edits.
        tags.trackEdit.setText("seven");
        // Each pause before a click lets pending UI work finish, so the tap reaches the current
        // views.
        HostStart.pause();
        tags.getView().findViewById(R.id.button_ok).performClick();
        HostStart.settle(300);
        // The toast must be the numbers-only message, and the dialog must stay added, so the first
        // OK saved nothing.
        assertEquals(activity.getString(R.string.toast_enter_number_only), ShadowToast.getTextOfLatestToast());
        assertTrue(tags.isAdded());
        tags.trackEdit.setText("7");
        HostStart.pause();
        tags.getView().findViewById(R.id.button_ok).performClick();
        // Polled, because the table is written after the click. The empty album is stored as
        // "<unknown>" and the track as 7.
        HostStart.waitFor(() -> "Harbour Song (Live)|Anna Berg Trio|<unknown>|7".equals(row(3)), 5000);
        Song edited = songWithKey(3);
        assertEquals("Harbour Song (Live)", edited.title);
        assertEquals("Anna Berg Trio", edited.artistName);
        // The track number is held in the Song's year field.
        assertEquals(7, edited.year);
        assertTrue(HostStart.listTab(activity, 0).contains("Harbour Song (Live) | Anna Berg Trio"));

        HostStart.listTab(activity, 1);
        RecyclerView albums = HostStart.shownList(activity, 1);
        // The row's view index is the position of "album | artist" in the tab's text list.
        View openCountry = albums.getChildAt(HostStart.listTab(activity, 1).indexOf("Open Country | The Fieldnotes"));
        HostStart.pause();
        openCountry.performLongClick();
        pickMenuItem(activity, 6);
        PlaylistNameDialog rename = (PlaylistNameDialog) waitForDialog(activity, "edit_name");
        assertEquals("Open Country", rename.editText.getText().toString());
        rename.editText.setText("Open Fields");
        HostStart.pause();
        rename.getView().findViewById(R.id.button_ok).performClick();
        // Both songs of the album, tracks 1 and 2 in rows 4 and 5, must carry the new album name.
        // For song 5 that name is held in the artist field.
        HostStart.waitFor(() -> row(4).endsWith("|Open Fields|1") && row(5).endsWith("|Open Fields|2"), 5000);
        assertEquals("Open Fields", songWithKey(5).artist);
        assertTrue(HostStart.listTab(activity, 1).contains("Open Fields | The Fieldnotes"));
    }

    /**
     * Linear scan of the shared song list; returns null when no song has the key.
     */
    private static Song songWithKey(long key) {
        for (Song s : AudioRepository.songs) if (s.key == key) return s;
        return null;
    }

    /** title|artist|album|track of the audio list row of a song. */
    private static String row(long key) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(AudioListCP.AUDIO_LIST_URI,
                new String[]{"title", "artist_name", "album_name", "track"}, "audio_id=?", new String[]{String.valueOf(key)}, null)) {
            // Returns "" when no row exists, so the polled predicates can compare strings without
            // null checks.
            return c.moveToFirst() ? c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) : "";
        }
    }

    /** Taps a row of the menu dialog the long-press opened. */
    private static void pickMenuItem(MainActivity activity, int position) throws InterruptedException {
        MenuDialog menu = (MenuDialog) waitForDialog(activity, "dialog_menu");
        RecyclerView list = menu.recyclerView;
        // Lays out the menu list first, because findViewHolderForAdapterPosition returns null for
        // a position that has not been bound.
        HostStart.layout(list, 4000);
        HostStart.pause();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static Fragment waitForDialog(MainActivity activity, String tag) throws InterruptedException {
        // A one-element array holds the result, since the lambda cannot assign a local variable.
        Fragment[] found = new Fragment[1];
        HostStart.waitFor(() -> {
            for (Fragment f : all(activity.getSupportFragmentManager().getFragments()))
                if (tag.equals(f.getTag()) && f.getView() != null) found[0] = f;
            return found[0] != null;
        }, 5000);
        return found[0];
    }

    /**
     * Collects fragments at every depth, so a dialog shown through a child fragment manager is
     * found too. Only added fragments are searched, because getChildFragmentManager throws for a
     * fragment that is not attached.
     */
    private static List<Fragment> all(List<Fragment> fragments) {
        List<Fragment> out = new java.util.ArrayList<>(fragments);
        for (Fragment f : fragments) if (f.isAdded()) out.addAll(all(f.getChildFragmentManager().getFragments()));
        return out;
    }
}
