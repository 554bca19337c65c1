package app.favorite;

import android.view.View;

import app.artwork.AppUtils;

public final class DelayedPositionClickListener implements View.OnClickListener {
    public final FavoriteAdapter.FavoriteViewHolder holder;

    @Override
    public final void onClick(final View view) {
        // A quick second tap is ignored: it would capture the same position and remove the row
        // that moves up into it.
        if (AppUtils.isRapidClick()) return;
        // The position is read at tap time; the delayed runnable uses this captured value 200 ms
        // later.
        final int adapterPosition = this.holder.getAdapterPosition();
        view.postDelayed(new DelayedPlayRunnable(this.holder, adapterPosition), 200);
    }

    public DelayedPositionClickListener(FavoriteAdapter.FavoriteViewHolder favoriteViewHolder) {
        this.holder = favoriteViewHolder;
    }
}
