package app.ui.dialog;

import android.widget.CompoundButton;

import app.common.PrefsWriter;
import app.playback.PlaybackController;

import com.peldero.frannyplayer.MyApp;

/**
 * An implementation of {@link android.widget.CompoundButton.OnCheckedChangeListener} which is used
 * to set the value in {@link PlaybackController} to change the behavior of the
 * sleep timer
 */
public final class FinishLastTrackListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * The listener keeps no state, so one shared instance serves every checkbox.
     */
    public static final FinishLastTrackListener INSTANCE = new FinishLastTrackListener();

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        final boolean finishLast = isChecked;

        // The finish-last-track choice goes into sleepTimerEnabled. It is also passed along under
        // the key sleep_timer_finish_last_track.
        PlaybackController.sleepTimerEnabled = finishLast;
        PrefsWriter.putBoolean(MyApp.instance,
                "sleep_timer_finish_last_track", finishLast);
    }
}
