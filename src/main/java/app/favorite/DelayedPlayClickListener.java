/*
 * Forwards a click to FavoriteViewHolder.playAfterDelay, passing along the holder captured at
 * construction and the clicked view.
 */
package app.favorite;

import android.view.View;

public final class DelayedPlayClickListener implements View.OnClickListener {
    public final FavoriteAdapter2.FavoriteViewHolder holder;

    public DelayedPlayClickListener(FavoriteAdapter2.FavoriteViewHolder holderRef) {
        this.holder = holderRef;
    }

    @Override
    public final void onClick(View view) {
        FavoriteAdapter2.FavoriteViewHolder.playAfterDelay(holder, view);
    }
}
