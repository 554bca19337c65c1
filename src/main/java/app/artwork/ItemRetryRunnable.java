/*
 * Last attempt to bind an album row after a scroll, posted with a delay by ItemScrollRunnable. If
 * the view holder for the position exists now, bindPlayItem gets the holder, the list, the
 * position, the offset and the album. Otherwise there is no further retry, and only play modes 1
 * and 2 call playPending.
 */
package app.artwork;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.library.Album;

public final class ItemRetryRunnable implements Runnable {
    public final RecyclerView recyclerView;
    public final int position;
    public final int offset;
    public final Album target;
    @Override
    public final void run() {
        RecyclerView list = recyclerView;
        int adapterPosition = position;
        int itemOffset = offset;
        Album album = target;
        // Returns null while the position is not laid out yet or lies off screen.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(adapterPosition);
        if (holder != null) {
            ItemViewHelper.bindPlayItem(holder, list, adapterPosition, itemOffset, album);
        } else {
            int mode = ItemViewHelper.playMode;
            // Other mode values leave the album unbound and unplayed.
            if (mode == 1 || mode == 2) {
                ItemViewHelper.playPending(album);
            }
        }
    }
    public ItemRetryRunnable(RecyclerView recyclerView_, int position_, int offset_, Album target_) {
        this.recyclerView = recyclerView_;
        this.position = position_;
        this.offset = offset_;
        this.target = target_;
    }
}
