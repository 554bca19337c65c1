/*
 * Plays the favorite tapped in the list after a 300 ms delay, by posting a PlayTrackRunnable on
 * the clicked view.
 */
package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.Song;

public final class DelayedItemClickListener implements View.OnClickListener {
    public final FavoriteAdapter.FavoriteViewHolder holder;

    public DelayedItemClickListener(FavoriteAdapter.FavoriteViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (!AppUtils.isRapidClick()) {
            int position = holder.getAdapterPosition();
            // A negative position means the holder is not bound to an item at the moment, so
            // queue.get would fail.
            if (position < 0) {
                return;
            }
            Song song = FavoriteAdapter.queue.get(position);
            view.postDelayed(new PlayTrackRunnable(holder, song), 300L);
        }
    }
}
