/*
 * Calls EqualizerFragment's static effect methods directly on new MediaPlayers, with audio effects
 * shadowed by DeviceAudioEffects. The tests check what initEffects restores from the default
 * shared preferences, how a reverb preset maps to PresetReverb, and how effect errors are counted
 * until reverb stops being applied. The fragment keeps its effects, reverb flags and counters in
 * static fields, so release() resets them after each test.
 */
package app.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.PresetReverb;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.playback.PlaybackController;
import stubs.audiofx.DeviceAudioEffects;

/** What the effects restore from the saved settings, the reverb and the error limit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceAudioEffects.Effect.class, DeviceAudioEffects.DeviceEqualizer.class})
public class EqualizerEffectsTest {

    // The same default preferences the fragment reads, so values written here are what initEffects
    // and getReverbPreset see.
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void release() {
        // The effects and reverb fields are static, so they are released and set back here for the
        // next test.
        EqualizerFragment.releaseEffects();
        EqualizerFragment.reverbUsable = true;
        EqualizerFragment.reverbErrorCount = -1;
        EqualizerFragment.reverbPreset = -1;
        PlaybackController.mediaPlayer = null;
    }

    @Test
    public void effectsRestoreManualLevelsClampedOrTheSavedBuiltInPreset() {
        prefs.edit().putBoolean("equalizer_enabled", true).putInt("preset_position", 0).putInt("band_level_0", 600)
                .putInt("band_level_1", 1501).putInt("band_level_2", -1500).putInt("virtualizer", 300).putInt("bass_boost", 700).commit();
        // Position 0 restores the manual band levels: 600 and -1500 are kept, 1501 comes back as
        // 0, and virtualizer and bass boost get their saved strengths.
        EqualizerFragment.initEffects(new MediaPlayer());
        assertEquals(600, EqualizerFragment.equalizer.getBandLevel((short) 0));
        assertEquals(0, EqualizerFragment.equalizer.getBandLevel((short) 1));
        assertEquals(-1500, EqualizerFragment.equalizer.getBandLevel((short) 2));
        assertTrue(EqualizerFragment.equalizer.getEnabled());
        assertEquals(300, EqualizerFragment.virtualizer.getRoundedStrength());
        assertEquals(700, EqualizerFragment.bassBoost.getRoundedStrength());

        EqualizerFragment.releaseEffects();
        prefs.edit().putInt("preset_position", 2).commit();
        EqualizerFragment.initEffects(new MediaPlayer());
        // With manual levels off, saved position 2 selects built-in preset 1 and position 3
        // selects preset 0.
        assertEquals(1, EqualizerFragment.equalizer.getCurrentPreset());

        EqualizerFragment.releaseEffects();
        prefs.edit().putInt("preset_position", 3).commit();
        EqualizerFragment.initEffects(new MediaPlayer());
        assertEquals(0, EqualizerFragment.equalizer.getCurrentPreset());
    }

    @Test
    public void reverbFollowsItsPresetUntilFiveEffectErrors() {
        // The player also goes into the controller's static field, which release() clears again.
        MediaPlayer player = PlaybackController.mediaPlayer = new MediaPlayer();
        prefs.edit().putInt("reverb_preset", 9).commit();
        // A saved reverb preset of 9 reads back as 0, and preset 0 creates no reverb at all.
        assertEquals(0, EqualizerFragment.getReverbPreset());
        EqualizerFragment.applyReverb(player, true);
        assertNull(EqualizerFragment.reverb);

        EqualizerFragment.reverbPreset = 4;
        EqualizerFragment.applyReverb(player, true);
        // Preset 4 creates an enabled medium-hall reverb, and applying with false disables it but
        // keeps the instance.
        assertEquals(PresetReverb.PRESET_MEDIUMHALL, EqualizerFragment.reverb.getPreset());
        assertTrue(EqualizerFragment.reverb.getEnabled());
        EqualizerFragment.applyReverb(player, false);
        assertFalse(EqualizerFragment.reverb.getEnabled());

        EqualizerFragment.initEffects(player);
        Object before = EqualizerFragment.equalizer;
        // The first error rebuilds the effects, so the equalizer is a new instance, and it resets
        // the reverb preset to 0.
        EqualizerFragment.handleEffectError(new IllegalStateException());
        assertNotSame(before, EqualizerFragment.equalizer);
        assertEquals(0, EqualizerFragment.reverbPreset);
        before = EqualizerFragment.equalizer;
        // The second error leaves the equalizer instance alone, but the saved error count still
        // rises to 2.
        EqualizerFragment.handleEffectError(new IllegalStateException());
        assertSame(before, EqualizerFragment.equalizer);
        assertEquals(2, prefs.getInt("equalizer_reverb_error_count", 0));

        EqualizerFragment.reverbUsable = true;
        // With five errors counted, reverb is not created even though reverbUsable was set back to
        // true and preset 4 is chosen.
        EqualizerFragment.reverbErrorCount = 5;
        EqualizerFragment.reverbPreset = 4;
        EqualizerFragment.applyReverb(player, true);
        assertNull(EqualizerFragment.reverb);
    }
}
