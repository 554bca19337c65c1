/*
 * Covers two ways to reach the speech recognizer, and both go through speak(). A long-press on the
 * mini player while a song plays opens VoiceSearchDialog. With its tab 1 selected, the spoken
 * answer plays the matching song of the list tab. The search screen's mic instead puts the spoken
 * words into the search field. No real recognizer runs: the captured request is answered by
 * handing a result intent to shadowOf(activity).receiveResult.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import app.favorite.SearchFragment;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;

/** The mini player's long-press and the search screen's mic open voice search; the recognizer's answer plays the match of the tab or fills the search. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

    @Test
    public void spokenTitlePlaysTheMatchingSongOfTheTab() throws Exception {
        MainActivity activity = HostStart.start();
        HostStart.listTab(activity, 0);
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // A song must be playing before the mini player control can be long-pressed.
        HostStart.waitFor(() -> playing("Harbour Song"), 5000);
        HostStart.pause();

        activity.findViewById(R.id.mini_play_control_layout).performLongClick();
        HostStart.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("DialogVoiceSearch") != null
                && activity.getSupportFragmentManager().findFragmentByTag("DialogVoiceSearch").getView() != null, 5000);
        VoiceSearchDialog voice = (VoiceSearchDialog) activity.getSupportFragmentManager().findFragmentByTag("DialogVoiceSearch");
        // the selected tab's white label sits on its filled indicator; the language button shows the code's fill
        assertEquals(TabLayout.INDICATOR_GRAVITY_STRETCH, voice.actionTabLayout.getTabIndicatorGravity());
        assertNull(voice.firstLangButton.getBackgroundTintList());
        // The selected tab decides what an answer does; tab 1 is chosen before speaking.
        voice.actionTabLayout.getTabAt(1).select();
        Intent speech = speak(activity);
        // The request must ask for the free_form model and carry a prompt.
        assertEquals("free_form", speech.getStringExtra("android.speech.extra.LANGUAGE_MODEL"));
        assertNotNull(speech.getStringExtra("android.speech.extra.PROMPT"));

        // Two candidates are given; the first, "quiet street", matches the song Quiet Street with
        // case ignored.
        Intent answer = new Intent().putStringArrayListExtra("android.speech.extra.RESULTS",
                new ArrayList<>(List.of("quiet street", "quite sweet")));
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, answer);
        HostStart.waitFor(() -> playing("Quiet Street"), 5000);
        // The queue holds six songs, not only the matched one.
        assertEquals(6, PlaybackQueue.queue.size());

        HostStart.selectDrawerItem(activity, R.id.search);
        HostStart.waitFor(() -> HostStart.findResumed(activity, SearchFragment.class) != null, 5000);
        HostStart.pause();
        // The mic is tapped only after the search fragment is resumed and has its view.
        HostStart.findResumed(activity, SearchFragment.class).getView().findViewById(R.id.button_mic).performClick();
        speech = speak(activity);
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("android.speech.extra.RESULTS", new ArrayList<>(List.of("night train"))));
        HostStart.settle(300);
        // On the search screen the words go into the field as spoken, and exactly one track
        // matches "night train".
        assertEquals("night train", HostStart.findResumed(activity, SearchFragment.class).searchInput.getText().toString());
        assertEquals(1, HostStart.findResumed(activity, SearchFragment.class).trackResults.size());
    }

    /** Taps the voice dialog's language button and returns the recognizer request it sent. */
    private static Intent speak(MainActivity activity) throws InterruptedException {
        // Polls until the dialog exists and has a view, because the button is found through that
        // view.
        HostStart.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("DialogVoiceSearch") != null
                && activity.getSupportFragmentManager().findFragmentByTag("DialogVoiceSearch").getView() != null, 5000);
        VoiceSearchDialog dialog = (VoiceSearchDialog) activity.getSupportFragmentManager().findFragmentByTag("DialogVoiceSearch");
        HostStart.pause();
        dialog.getView().findViewById(R.id.button_first_lang).performClick();
        HostStart.settle(300);
        // The next activity started for result is taken as the recognizer request; it must use the
        // RECOGNIZE_SPEECH action.
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.speech.action.RECOGNIZE_SPEECH", speech.getAction());
        return speech;
    }

    private static boolean playing(String title) {
        // Requires a player, a current song with this exact title and the shadow state STARTED, so
        // a player that is only prepared or paused does not count.
        return PlaybackController.mediaPlayer != null && PlaybackQueue.getCurrentSong() != null
                && title.equals(PlaybackQueue.getCurrentSong().title)
                && shadowOf(PlaybackController.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED;
    }
}
