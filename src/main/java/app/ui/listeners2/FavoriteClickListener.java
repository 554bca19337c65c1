/*
 * Toggles a queue row's favourite state 200 ms after the tap by posting a FavoriteToggleTask on
 * the tapped view.
 */
package app.ui.listeners2;

import android.view.View;

public final class FavoriteClickListener implements View.OnClickListener {
    public final NowPlayingAdapter.NowPlayingViewHolder holder;

    public FavoriteClickListener(NowPlayingAdapter.NowPlayingViewHolder nowPlayingViewHolder) {
        this.holder = nowPlayingViewHolder;
    }

    @Override
    public final void onClick(View view) {
        NowPlayingAdapter.NowPlayingViewHolder nowPlayingViewHolder = this.holder;
        if (view != null) {
            // The row index is read now, at tap time, and handed to the task, not read again when
            // the delayed task runs.
            view.postDelayed(new FavoriteToggleTask(nowPlayingViewHolder.getAdapterPosition()), 200L);
        }
    }
}
