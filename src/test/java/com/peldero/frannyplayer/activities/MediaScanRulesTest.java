/*
 * Checks the rules of the media-scan screen without running a scan. The 30, 60 and 90 s boxes act
 * as one choice that can also be cleared, and selectedDuration follows it, with 0 meaning no
 * minimum. The result texts compare audioCountBeforeRescan with the library's current size.
 */
package com.peldero.frannyplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.peldero.frannyplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.audio.library.AudioRepository;
import app.audio.library.Song;

/** Rules: the minimum-duration boxes form one optional choice; the result text counts removed or unchanged songs. */
@RunWith(RobolectricTestRunner.class)
public class MediaScanRulesTest {

    @Test
    public void durationBoxesAreOneOptionalChoiceAndTheResultCountsTheDifference() {
        // commit() writes the preference synchronously, so the activity reads 60000 during setup
        // and checks the 60 s box.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("min_audio_duration", 60000).commit();
        MediaScanActivity scan = Robolectric.buildActivity(MediaScanActivity.class).setup().get();
        assertEquals(60000, scan.selectedDuration);

        // Checking the 90 s box unchecks the 60 s box, so only one minimum holds.
        scan.checkBox90.performClick();
        assertFalse(scan.checkBox60.isChecked());
        assertEquals(90000, scan.selectedDuration);
        // Clicking the checked box again clears the choice, giving 0, which the result text shows
        // as "all songs".
        scan.checkBox90.performClick();
        assertEquals(0, scan.selectedDuration);

        // The library now holds 6 songs; 8 before, so 8 - 6 gives "2 songs removed".
        for (int i = 0; i < 6; i++) AudioRepository.songs.add(new Song());
        scan.audioCountBeforeRescan = 8;
        scan.updateResultText();
        assertEquals("Previous library: 60s or longer, 8 songs", text(scan, R.id.text_result1));
        assertEquals("Current library: all songs, 6 songs", text(scan, R.id.text_result2));
        assertEquals("2 songs removed", text(scan, R.id.text_result3));
        // Equal counts give "No change" rather than "0 songs removed".
        scan.audioCountBeforeRescan = 6;
        scan.updateResultText();
        assertEquals("No change", text(scan, R.id.text_result3));
    }

    private static String text(MediaScanActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
