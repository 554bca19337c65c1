/*
 * Scales each explicitly timed scroll; a factor of 2 turns a 250 ms scroll into 500 ms.
 */
package app.ui.common.widgets;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scroll durations are multiplied by scrollFactor.
 */
public class DurationScroller extends Scroller {

    public double scrollFactor = 1;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is truncated to int, so 0.5 times 251 gives 125.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
    }
}
