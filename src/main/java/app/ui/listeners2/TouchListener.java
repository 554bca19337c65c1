/*
 * Records the row a finger went down on into the adapter's lastTouchedPosition, which onSwiped
 * later reads as the row to remove.
 */
package app.ui.listeners2;

import android.view.MotionEvent;
import android.view.View;

public final class TouchListener implements View.OnTouchListener {
    public final NowPlayingAdapter.NowPlayingViewHolder holder;

    public TouchListener(NowPlayingAdapter.NowPlayingViewHolder nowPlayingViewHolder) {
        this.holder = nowPlayingViewHolder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        NowPlayingAdapter.NowPlayingViewHolder nowPlayingViewHolder = this.holder;
        // Action 0 is ACTION_DOWN.
        if (motionEvent.getAction() == 0) {
            nowPlayingViewHolder.adapter.lastTouchedPosition = nowPlayingViewHolder.getAdapterPosition();
        }
        // Returning false leaves the event unconsumed, so clicks, long presses and drags still
        // reach the row.
        return false;
    }
}
