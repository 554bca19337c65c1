package app.favorite;

import android.media.audiofx.Equalizer;

/**
 * When run, calls updateLayoutSize on the equalizer fragment given at construction.
 */
final public class PlayerStartRunnable implements Runnable {
    public final EqualizerFragment target;

    public PlayerStartRunnable(EqualizerFragment fragment) {
        target = fragment;
    }

    @Override
    public final void run() {
        EqualizerFragment fragment = target;
        Equalizer equalizer = EqualizerFragment.equalizer;
        fragment.updateLayoutSize();
    }
}
