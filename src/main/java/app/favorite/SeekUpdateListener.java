/*
 * Forwards each animated integer to the owner's setBandProgress together with the given seek bar
 * and label, so an animator can move one equalizer band step by step.
 */
package app.favorite;

import android.animation.ValueAnimator;
import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final EqualizerFragment owner;
    public final SeekBar seekBar;
    public final TextView label;

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // The cast requires the animator to produce Integer values, for example one built with
        // ValueAnimator.ofInt.
        owner.setBandProgress(
                (Integer) animator.getAnimatedValue(),
                seekBar,
                label
        );
    }

    public SeekUpdateListener(EqualizerFragment owner, SeekBar seekBar, TextView label) {
        this.owner = owner;
        this.seekBar = seekBar;
        this.label = label;
    }
}
