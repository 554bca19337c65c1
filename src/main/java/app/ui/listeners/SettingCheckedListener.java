/*
 * Handles every settings checkbox with one listener that branches on the view id. Each recognised
 * id writes the new state to a preference key. Playback and search options also copy it into a
 * static on PlaybackController or SettingsPrefs, so the statics reflect the change at once. Ids
 * not listed are ignored.
 */
package app.ui.listeners;

import android.media.VolumeShaper;
import android.os.Build;
import android.widget.CompoundButton;

import app.artwork.AppStatePrefs;
import app.artwork.SettingsPrefs;
import app.playback.PlaybackController;
import app.artwork.AppUtils;
import app.common.PrefsWriter;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.SettingActivity;

public final class SettingCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingActivity activity;

    public SettingCheckedListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int viewId = buttonView.getId();
        // A change flagged as a rapid click is dropped: no static or preference is written, and
        // the box is set back to its previous state.
        if (AppUtils.isRapidClick()) {
            // Detaching the listener first keeps the revert from calling back into this method; it
            // is reattached right after.
            buttonView.setOnCheckedChangeListener(null);
            buttonView.setChecked(!isChecked);
            buttonView.setOnCheckedChangeListener(this);
            return;
        }
        if (viewId == R.id.checkbox_headset_plugged) {
            // Headset options only update preferences and touch no static.
            PrefsWriter.putBoolean(MyApp.instance, "play_headset_plugged", isChecked);
        } else if (viewId == R.id.checkbox_headset_unplugged) {
            PrefsWriter.putBoolean(MyApp.instance, "pause_headset_unplugged", isChecked);
        } else if (viewId == R.id.checkbox_volume_fade_in) {
            // Fade volume returns to full and any existing VolumeShaper is closed, so a fade under
            // way does not continue with the old setting.
            PlaybackController.fadeVolume = 1.0f;
            PlaybackController.fadeIn = isChecked;
            // VolumeShaper exists only from API 26.
            if (Build.VERSION.SDK_INT >= 26) {
                VolumeShaper volumeShaper = PlaybackController.volumeShaper;
                if (volumeShaper != null) {
                    volumeShaper.close();
                }
            }
            PrefsWriter.putBoolean(MyApp.instance, "volume_fade_in", isChecked);
        } else if (viewId == R.id.checkbox_volume_fade_out) {
            PlaybackController.fadeVolume = 1.0f;
            PlaybackController.fadeOut = isChecked;
            if (Build.VERSION.SDK_INT >= 26) {
                VolumeShaper volumeShaper = PlaybackController.volumeShaper;
                if (volumeShaper != null) {
                    volumeShaper.close();
                }
            }
            PrefsWriter.putBoolean(MyApp.instance, "volume_fade_out", isChecked);
        } else if (viewId == R.id.checkbox_play_focus_loss) {
            PlaybackController.ignoreFocusLoss = isChecked;
            PrefsWriter.putBoolean(MyApp.instance, "play_audio_focus_loss", isChecked);
        } else if (viewId == R.id.checkbox_voice_search_approximation) {
            SettingsPrefs.voiceSearchApproximate = isChecked;
            PrefsWriter.putBoolean(MyApp.instance, "voice_search_match_approximately", isChecked);
        } else if (viewId == R.id.checkbox_swipe_volume) {
            SettingsPrefs.swipeVolumeEnabled = isChecked;
            PrefsWriter.putBoolean(MyApp.instance, "swipe_volume_control_enabled", isChecked);
            // Turning swipe volume off while the user guide state is below 7 passes flag 1 to
            // addUserGuideState. Turning it on never changes the guide state.
            if (!isChecked &&
                    AppStatePrefs.getUserGuideState() < 7) {
                int flag = 1;
                AppStatePrefs.addUserGuideState(flag);
            }
        }
    }
}
