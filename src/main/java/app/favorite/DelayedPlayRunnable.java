/*
 * Deferred row removal: when run, it removes the favorite row at the position captured at
 * creation, through FavoriteAdapter.removeItem. DelayedPositionClickListener posts it 200 ms after
 * a tap.
 */
package app.favorite;

public final class DelayedPlayRunnable implements Runnable {
    public final FavoriteAdapter.FavoriteViewHolder holder;
    public final int position;

    @Override
    public final void run() {
        int i = this.position;
        FavoriteAdapter.removeItem(this.holder.adapter, i);
    }

    public DelayedPlayRunnable(FavoriteAdapter.FavoriteViewHolder favoriteViewHolder, int i) {
        this.holder = favoriteViewHolder;
        this.position = i;
    }
}
