/*
 * When run, it reads the switch's state and animates thumbPosProperty from its present value to
 * that state's target over 250 ms.
 */
package app.ui.common.widgets;

import android.animation.ObjectAnimator;

import com.peldero.frannyplayer.views.TripleSwitch;

/**
 * Animates the thumb of a TripleSwitch to the position of its state: 0 -> 0, 1 -> 0.5, 2 -> 1.
 */
public final class ThumbPositionTask implements Runnable {
    public final TripleSwitch tripleSwitch;

    public ThumbPositionTask(TripleSwitch tripleSwitch) {
        this.tripleSwitch = tripleSwitch;
    }

    @Override
    public void run() {
        final TripleSwitch view = tripleSwitch;
        final int state = view.switchState;
        // Any state other than 0 or 1, a negative one included, maps to 1.
        final float target = state == 0 ? 0.f : state == 1 ? 0.5f : 1.f;
        // Cancelling first keeps an unfinished animation from competing with the new one.
        if (view.thumbAnimator != null) view.thumbAnimator.cancel();
        view.thumbAnimator = ObjectAnimator.ofFloat(view, TripleSwitch.thumbPosProperty, target);
        view.thumbAnimator.setDuration(250);
        view.thumbAnimator.setAutoCancel(true);
        view.thumbAnimator.start();
    }
}
