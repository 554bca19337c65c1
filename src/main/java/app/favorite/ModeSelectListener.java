package app.favorite;

import app.playback.PlaybackController;
import app.ui.dialog.OptionDialogFragment;

/**
 * Shared listener that stores the chosen mode index, 0 to 6, in EqualizerFragment.reverbPreset. It
 * applies the mode to the current playback at once.
 */
final public class ModeSelectListener implements OptionDialogFragment.OptionListener {
    public static final ModeSelectListener INSTANCE = new ModeSelectListener();

    @Override
    public final void onOptionSelected(int option, String text, int action) {
        EqualizerFragment.reverbPreset = action;
        // out-of-range selections fall back to the first mode
        if (action < 0 || action > 6) {
            EqualizerFragment.reverbPreset = 0;
        }
        EqualizerFragment.applyReverb(PlaybackController.mediaPlayer, true);
    }
}
