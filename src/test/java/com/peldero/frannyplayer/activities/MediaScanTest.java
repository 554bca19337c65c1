/*
 * Runs a real rescan from the drawer after adding a media row shorter than the minimum. The scan
 * screen opens with the 30 s box checked; clearing it before the scan lets the short song into the
 * library. The test then checks the stored minimum, the before and after counts, and that the
 * songs tab lists the new song once the scan screen is closed.
 */
package com.peldero.frannyplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.TextView;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.artwork.AppStatePrefs;
import app.audio.library.AudioRepository;

/** Drawer media scan; dropping the minimum duration rebuilds the library and shows before/after counts. */
@RunWith(RobolectricTestRunner.class)
public class MediaScanTest {

    @Test
    public void scanWithoutMinimumDurationAddsTheShortSongAndShowsTheCounts() throws Exception {
        MainActivity main = HostStart.start();
        ContentValues jingle = new ContentValues();
        jingle.put("title", "Jingle");
        jingle.put("artist", "Milo Grant");
        jingle.put("album", "Departures");
        jingle.put("_data", "/sdcard/Download/Jingle.wav");
        jingle.put("duration", 20000); // below the default minimum of 30 s
        jingle.put("is_music", 1);
        main.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, jingle);
        // The library keeps its 6 songs: the 20 s row falls below the 30 s minimum.
        HostStart.settle(1000);
        assertEquals(6, AudioRepository.songs.size());

        HostStart.selectDrawerItem(main, R.id.media_scan);
        // Robolectric records the started activity instead of launching it, so the test builds
        // MediaScanActivity from the recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaScanActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MediaScanActivity> controller = Robolectric.buildActivity(MediaScanActivity.class, intent).setup();
        MediaScanActivity scan = controller.get();
        assertTrue(scan.checkBox30.isChecked());
        // Unchecking the only checked box removes the minimum, so the scan admits every duration.
        scan.checkBox30.performClick();
        scan.startButton.performClick();
        // The scan runs off the main thread; the start button reads "Done" once it finishes, so
        // the test polls for up to 20 s.
        HostStart.waitFor(() -> "Done".contentEquals(((TextView) scan.findViewById(R.id.start_button)).getText()), 20000);

        assertEquals(7, AudioRepository.songs.size());
        assertEquals(0, AppStatePrefs.getMinAudioDuration());
        assertEquals("Previous library: 30s or longer, 6 songs", text(scan, R.id.text_result1));
        assertEquals("Current library: all songs, 7 songs", text(scan, R.id.text_result2));
        // 7 - 6 gives one added song, and the count is written without a singular form.
        assertEquals("1 songs added", text(scan, R.id.text_result3));
        // Clicking the same button again, now "Done", finishes the scan screen.
        scan.findViewById(R.id.start_button).performClick();
        assertTrue(scan.isFinishing());
        // Taking the scan screen through its lifecycle lets the main activity show the rebuilt
        // library.
        controller.pause().stop().destroy();
        HostStart.settle(300);
        assertTrue(HostStart.listTab(main, 0).contains("Jingle | Milo Grant"));
    }

    private static String text(MediaScanActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
