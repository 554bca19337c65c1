/*
 * Runs the duplicate screen end to end on a filled media library with two extra copies added. The
 * first copy is an exact duplicate and the second only a similar one. The test opens the screen
 * from the drawer and checks the exact-mode rows. It then switches mode through the options dialog
 * and plays one row. It opens the tag editor from another row and deletes a third through the
 * system consent flow. titles() reads each visible row as "title | artist | album" after a layout
 * pass, and the waits give the background loads time to land.
 */
package app.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.services.PlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.artwork.FragmentNavigator;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;
import app.ui.dialog.EditTagDialog;
import app.ui.dialog.OptionDialogFragment;

/** The drawer's duplicate finder lists exact and similar duplicates; a row plays, opens the tag editor, deletes. */
@RunWith(RobolectricTestRunner.class)
public class DuplicateTest {

    @Test
    public void duplicatesAreListedByModeAndPlayEditAndDelete() throws Exception {
        HostStart.fillMediaLibrary();
        // Same title and artist as the library's Morning Light, so exact mode pairs them.
        addSong("Morning Light", "Coastline", "Music/Copies");
        // "Red Kites" takes its artist from the same SONGS row that "Red Kite" comes from, so it
        // is only a similar match to that song and stays out of exact mode.
        addSong("Red Kites", "Departures", "Download");
        MainActivity activity = launch();

        HostStart.selectDrawerItem(activity, R.id.duplicate);
        HostStart.waitFor(() -> FragmentNavigator.findPlayerFragment(activity.getSupportFragmentManager()) instanceof DuplicateFragment, 3000);
        DuplicateFragment screen = (DuplicateFragment) FragmentNavigator.findPlayerFragment(activity.getSupportFragmentManager());
        // Exact mode shows only the two Morning Light rows.
        HostStart.waitFor(() -> titles(screen).size() == 2, 5000);
        assertEquals(List.of("Morning Light | Anna Berg | Early Hours", "Morning Light | Anna Berg | Coastline"), titles(screen));

        screen.getView().findViewById(R.id.button_options).performClick();
        HostStart.waitFor(() -> screen.getParentFragmentManager().findFragmentByTag("dialog_setting") instanceof OptionDialogFragment
                && screen.getParentFragmentManager().findFragmentByTag("dialog_setting").getView() != null, 3000);
        // The second row of the options dialog switches the search mode. The list then grows to
        // four rows and the static savedState records mode 1.
        HostStart.layout(screen.getParentFragmentManager().findFragmentByTag("dialog_setting").getView().findViewById(R.id.recycler_view), 10000)
                .getChildAt(1).performClick();
        HostStart.waitFor(() -> titles(screen).size() == 4, 5000);
        assertEquals(1, DuplicateFragment.savedState);
        assertEquals("Red Kite | The Fieldnotes | Open Country", titles(screen).get(2));
        assertEquals("Red Kites | The Fieldnotes | Departures", titles(screen).get(3));

        // Row 3 is the new "Red Kites" copy, and tapping it starts playback of that song.
        HostStart.layout(screen.recyclerView, 10000).getChildAt(3).performClick();
        HostStart.waitFor(() -> PlaybackController.isPlaying(), 5000);
        assertEquals("Red Kites", PlaybackQueue.getCurrentSong().title);

        // The overlap image on the "Red Kite" row opens the tag editor filled with that row's
        // title.
        HostStart.layout(screen.recyclerView, 10000).getChildAt(2).findViewById(R.id.image_view_overlap).performClick();
        HostStart.waitFor(() -> screen.getParentFragmentManager().findFragmentByTag("edit_tag") instanceof EditTagDialog
                && screen.getParentFragmentManager().findFragmentByTag("edit_tag").getView() != null, 3000);
        EditTagDialog tags = (EditTagDialog) screen.getParentFragmentManager().findFragmentByTag("edit_tag");
        assertEquals("Red Kite", tags.titleEdit.getText().toString());
        tags.dismiss();
        HostStart.waitFor(() -> screen.getParentFragmentManager().findFragmentByTag("edit_tag") == null, 3000);

        // The key is read before deleting, because the row and its item leave the list afterwards.
        long key = DuplicateAdapter.items.get(0).key;
        HostStart.layout(screen.recyclerView, 10000).getChildAt(0).findViewById(R.id.button_delete).performClick();
        // Tapping delete removes nothing by itself: it raises an IntentSender request for the
        // user's consent, which the shadow activity records.
        ShadowActivity.IntentSenderRequest consent = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(consent);
        // The user accepts: the system deletes the file and its media-library row.
        activity.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, key), null, null);
        // The result goes back under the consent request's code, as the system would send it after
        // the user accepts.
        shadowOf(activity).callOnActivityResult(consent.requestCode, Activity.RESULT_OK, null);
        // The list reloads to three rows and a deleted toast is shown, while the remaining Morning
        // Light copy still leads the list.
        HostStart.waitFor(() -> titles(screen).size() == 3, 5000);
        assertEquals(activity.getString(R.string.toast_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals("Morning Light", titles(screen).get(0).split(" \\| ")[0]);
    }

    private static void addSong(String title, String album, String folder) throws Exception {
        // Files.copy needs Music/Anna Berg/Morning Light.wav to exist already and fails if the
        // target exists. Call this after the library is filled, and only once per title and
        // folder.
        File root = Environment.getExternalStorageDirectory();
        File source = new File(root, "Music/Anna Berg/Morning Light.wav");
        File file = new File(new File(root, folder), title + " (copy).wav");
        file.getParentFile().mkdirs();
        Files.copy(source.toPath(), file.toPath());
        // Titles starting with "Red" borrow row 3 of SONGS and any other title borrows row 0.
        // Column 1 of that row gives the artist and column 4 the duration.
        Object[] like = HostStart.SONGS[title.startsWith("Red") ? 3 : 0];
        ContentValues row = new ContentValues();
        row.put("title", title);
        row.put("artist", (String) like[1]);
        // The artist and album ids follow the same split by title and album name.
        row.put("artist_id", title.startsWith("Red") ? 103 : 100);
        row.put("album", album);
        row.put("album_id", album.equals("Coastline") ? 202 : 205);
        row.put("_data", file.getAbsolutePath());
        row.put("relative_path", folder + "/");
        row.put("_display_name", file.getName());
        row.put("duration", (Integer) like[4]);
        row.put("track", 3);
        row.put("year", 2021);
        // date_added is in seconds, here 100 seconds before now.
        row.put("date_added", System.currentTimeMillis() / 1000 - 100);
        row.put("is_music", 1);
        row.put("mime_type", "audio/x-wav");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        // Registers the new row's uri with ShadowMediaPlayer, with the borrowed duration and no
        // preparation delay, so the shadow player can prepare this copy when a row plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo((Integer) like[4], 0));
    }

    /** HostStart.start() after its media library is filled. */
    private static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants storage reading before the activity starts, then routes binding for PlayService
        // to a service created here, so the activity's bind connects inside the test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                service.onBind(new Intent(app, PlayService.class)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the started activity finish its pending work before the caller uses it.
        HostStart.settle(5000);
        return activity;
    }

    /**
     * Reads every child the list holds after a layout pass, so only rows that are laid out appear.
     */
    private static List<String> titles(DuplicateFragment screen) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = HostStart.layout(screen.recyclerView, 10000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child's holder is cast to the duplicate row holder for its title, artist and
            // album views.
            DuplicateAdapter.DuplicateViewHolder row = (DuplicateAdapter.DuplicateViewHolder) list.getChildViewHolder(list.getChildAt(i));
            rows.add(row.titleView.getText() + " | " + row.artistView.getText() + " | " + row.albumView.getText());
        }
        return rows;
    }
}
