package app.ui.dialog;

import android.media.AudioManager;
import android.view.View;
import android.widget.CompoundButton;

/**
 * Used to toggle the visibility of the volume control for the sleep timer dialog
 *
 * <p>
 * The visibility of the volume seekbar and textview can be toggled, when toggled on,
 * all seekbar related values are updated to reflect the current system volume's
 * stream info
 */
public final class VolumeToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final SleepTimerDialog dialog;
    public final AudioManager audioManager;
    public final String title;

    public VolumeToggleListener(SleepTimerDialog dialog, AudioManager audioManager, String title) {
        this.dialog = dialog;
        this.audioManager = audioManager;
        this.title = title;
    }

    /**
     * Shows or hides the volume seekbar and its text, and updates the checkbox
     * text with the current volume percentage when checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {

        final SleepTimerDialog dialog = this.dialog;
        final AudioManager audioManager = this.audioManager;
        final String title = this.title;
        final int visibility = checked
                ? View.VISIBLE : View.GONE;

        if(dialog.volumeSeekBar != null) {
            dialog.volumeSeekBar.setVisibility(visibility);
        }

        if(dialog.volumeGuideText != null) {
            dialog.volumeGuideText.setVisibility(visibility);
        }

        // read the current music stream volume if checked
        if(checked && audioManager != null) {
            // Stores the raw index, not the percent, and the seek bar receives that same index.
            int volumeIndex = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            dialog.volumeLevel = volumeIndex;
            // Integer division rounds down: index 7 of 15 gives 46. A maximum of 0 would divide by
            // zero.
            int percent = (100 * volumeIndex / maxVolume);

            if(dialog.volumeBox != null) {
                String formattedText = title + " [" + percent + "%]";
                dialog.volumeBox.setText(formattedText);
            }

            if(dialog.volumeSeekBar != null) {
                dialog.volumeSeekBar.setProgress(dialog.volumeLevel);
            }
        }
        else {
            // Also reached when checked but no AudioManager exists. The label then has no percent
            // and the level stays -1, so the timer leaves the volume alone.
            if(dialog.volumeBox != null) {
                dialog.volumeBox.setText(title);
            }

            // set level to -1 so that a check can be done within the clickListener
            dialog.volumeLevel = -1;
        }
    }
}
