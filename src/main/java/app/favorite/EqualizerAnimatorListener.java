/*
 * Sends each animated value either to the bass boost or to the virtualizer; the constructor flag
 * picks which one. The matching on-screen wheel is moved and the static effect's strength is set,
 * and each step is skipped when its target is null.
 */
package app.favorite;

import android.animation.ValueAnimator;

public final class EqualizerAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final EqualizerFragment equalizer;
    public final boolean isBassBoost;

    public EqualizerAnimatorListener(EqualizerFragment equalizer, boolean isBassBoost) {
        this.equalizer = equalizer;
        this.isBassBoost = isBassBoost;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        EqualizerFragment eq = this.equalizer;
        boolean bassBoost = this.isBassBoost;

        // The animator must supply Integer values; each one is narrowed to short for setStrength.
        int value = (int) animation.getAnimatedValue();

        try {
            if (bassBoost) {

                if (eq.bassBoostWheel != null) {
                    eq.bassBoostWheel.setValue(value);
                }

                if (EqualizerFragment.bassBoost != null) {
                    EqualizerFragment.bassBoost.setStrength((short) value);
                }

            } else {

                if (eq.virtualizerWheel != null) {
                    eq.virtualizerWheel.setValue(value);
                }

                if (EqualizerFragment.virtualizer != null) {
                    EqualizerFragment.virtualizer.setStrength((short) value);
                }
            }

        } catch (Exception e) {
            // Any exception from the wheel or effect calls goes to the shared handler, so the
            // listener does not throw back into the animator.
            EqualizerFragment.handleEffectError(e);
        }
    }
}
