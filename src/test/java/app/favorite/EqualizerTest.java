/*
 * Opens the equalizer from the drawer on a started app whose package manager resolves the system
 * effects panel. The choice dialog first sends the user to that panel, then, with "remember"
 * checked, to the in-app EqualizerFragment. In the fragment the test switches the effects on and
 * checks that they sit on the player's audio session. It moves a band and the bass wheel, saves
 * and deletes a custom preset, selects a built-in preset and picks a reverb. Leaving the screen
 * must save the settings.
 */
package app.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;


import app.artwork.FragmentNavigator;
import app.playback.PlaybackController;
import app.ui.dialog.PlaylistNameDialog;
import app.ui.dialog.SelectionDialog;
import stubs.audiofx.DeviceAudioEffects;

/** The drawer's equalizer through the selection dialog: effects on the player's session, bands, presets, reverb. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceAudioEffects.Effect.class, DeviceAudioEffects.DeviceEqualizer.class})
public class EqualizerTest {

    private static int sessionOf(AudioEffect effect) {
        // Reads the session id that the DeviceAudioEffects shadow recorded for the effect.
        return ((DeviceAudioEffects.Effect) Shadow.extract(effect)).session;
    }

    @Test
    public void equalizerOpensFromTheDrawerAndActsOnThePlayersSession() throws Exception {
        ResolveInfo panel = new ResolveInfo();
        panel.activityInfo = new ActivityInfo();
        panel.activityInfo.packageName = "com.android.musicfx";
        panel.activityInfo.name = "ControlPanelEffect";
        // A resolvable panel activity is needed for the second choice to have something to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL), panel);
        MainActivity activity = HostStart.start();

        SelectionDialog choice = openFromDrawer(activity, null);
        // the choices show the fill the code gives them, and "Remember my choice" reads on the white card
        assertNull(choice.getView().findViewById(R.id.button1).getBackgroundTintList());
        assertNotEquals(Color.WHITE, choice.sleepCheckBox.getCurrentTextColor());
        // The second choice starts the system effects panel and stores equalizer type 0.
        choice.getView().findViewById(R.id.button2).performClick();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("settings_equalizer_type", -1));

        // Opening again with "remember" checked and the first choice picked shows
        // EqualizerFragment and stores type 1.
        choice = openFromDrawer(activity, choice);
        choice.sleepCheckBox.setChecked(true);
        choice.getView().findViewById(R.id.button1).performClick();
        HostStart.waitFor(() -> FragmentNavigator.findPlayerFragment(activity.getSupportFragmentManager()) instanceof EqualizerFragment, 5000);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("settings_equalizer_type", -1));
        EqualizerFragment eq = (EqualizerFragment) FragmentNavigator.findPlayerFragment(activity.getSupportFragmentManager());
        // The equalizer and bass boost are created on the session of the controller's current
        // player.
        int session = PlaybackController.mediaPlayer.getAudioSessionId();
        assertEquals(session, sessionOf(EqualizerFragment.equalizer));
        assertEquals(session, sessionOf(EqualizerFragment.bassBoost));

        eq.getView().findViewById(R.id.switch_equalizer).performClick();
        HostStart.waitFor(() -> EqualizerFragment.equalizer.getEnabled(), 3000);
        // The one switch turns on the equalizer, the bass boost and the virtualizer together.
        assertTrue(EqualizerFragment.bassBoost.getEnabled() && EqualizerFragment.virtualizer.getEnabled());

        SeekBar band = eq.bandViews.get(0).findViewById(R.id.seek_bar);
        // A band's bar spans 3000 steps, and the level is progress minus 1500: 2100 - 1500 gives
        // 600.
        assertEquals(3000, band.getMax());
        band.setProgress(2100);
        // setProgress alone is not treated as a user change, so the listener is called directly
        // with fromUser true, as a drag would call it.
        shadowOf(band).getOnSeekBarChangeListener().onProgressChanged(band, 2100, true);
        assertEquals(600, EqualizerFragment.equalizer.getBandLevel((short) 0));
        // Rotating the wheel to 500 sets the bass boost strength to 500.
        eq.bassBoostWheel.rotateListener.onRotate(0, 500f);
        assertEquals(500, EqualizerFragment.bassBoost.getRoundedStrength());

        eq.saveButton.performClick();
        // Confirming the name dialog unchanged stores "My Preset 1" with the current band levels,
        // selects it in the spinner and shows the delete button.
        PlaylistNameDialog name = (PlaylistNameDialog) shown(eq, "edit_name");
        name.getView().findViewById(R.id.button_ok).performClick();
        HostStart.waitFor(() -> EqualizerFragment.customPresets.size() == 1, 3000);
        assertEquals("My Preset 1", EqualizerFragment.customPresets.get(0).name);
        assertEquals(600, (short) EqualizerFragment.customPresets.get(0).bands.get(0));
        assertEquals("My Preset 1", eq.presetSpinner.getSelectedItem().toString());
        assertEquals(View.VISIBLE, eq.deleteButton.getVisibility());

        // With one custom preset at position 1, spinner position 3 selects built-in preset 1.
        eq.presetSpinner.setSelection(3);
        HostStart.waitFor(() -> eq.spinnerPosition == 3, 3000);
        assertEquals(1, EqualizerFragment.equalizer.getCurrentPreset());

        eq.presetSpinner.setSelection(1);
        HostStart.waitFor(() -> eq.spinnerPosition == 1, 3000);
        // Deleting the selected custom preset leaves three spinner entries, with "Normal" moved up
        // to position 1.
        eq.deleteButton.performClick();
        HostStart.waitFor(() -> EqualizerFragment.customPresets.isEmpty(), 3000);
        assertEquals(3, eq.presetSpinner.getCount());
        assertEquals("Normal", eq.presetSpinner.getItemAtPosition(1).toString());

        eq.reverbButton.performClick();
        RecyclerView rows = shown(eq, "SettingDialog").getView().findViewById(R.id.recycler_view);
        // The dialog's list is measured and laid out at 600 pixels wide so that row 4 exists as a
        // child to click.
        rows.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 600, rows.getMeasuredHeight());
        // Row 4 creates an enabled medium-hall reverb on the same session as the other effects.
        rows.getChildAt(4).performClick();
        HostStart.waitFor(() -> EqualizerFragment.reverb != null, 3000);
        assertEquals(PresetReverb.PRESET_MEDIUMHALL, EqualizerFragment.reverb.getPreset());
        assertTrue(EqualizerFragment.reverb.getEnabled());
        assertEquals(session, sessionOf(EqualizerFragment.reverb));

        // Leaving the screen saves reverb preset 4, the enabled flag and the bass boost strength
        // to the default preferences.
        eq.getView().findViewById(R.id.button_back).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        HostStart.waitFor(() -> prefs.getInt("reverb_preset", 0) == 4, 3000);
        assertTrue(prefs.getBoolean("equalizer_enabled", false));
        assertEquals(500, prefs.getInt("bass_boost", 0));
    }

    /** The dialog the fragment shows under the tag, once its view exists. */
    private static Fragment shown(Fragment host, String tag) throws InterruptedException {
        // Waits up to three seconds for the dialog and its view before looking it up again.
        HostStart.waitFor(() -> {
            Fragment dialog = host.getParentFragmentManager().findFragmentByTag(tag);
            return dialog != null && dialog.getView() != null;
        }, 3000);
        return host.getParentFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the drawer's equalizer item and returns the new selection dialog it shows. */
    private static SelectionDialog openFromDrawer(MainActivity activity, SelectionDialog previous) throws InterruptedException {
        HostStart.selectDrawerItem(activity, R.id.equalizer);
        HostStart.waitFor(() -> {
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("DialogEQ");
            // The earlier dialog may still be registered under "DialogEQ", so the wait holds out
            // for a different instance.
            return dialog != null && dialog != previous && dialog.getView() != null;
        }, 3000);
        return (SelectionDialog) activity.getSupportFragmentManager().findFragmentByTag("DialogEQ");
    }
}
