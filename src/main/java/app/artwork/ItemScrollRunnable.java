/*
 * First attempt to bind an album row after a scroll. When the holder for the position already
 * exists, bindPlayItem runs with the list, the position, the offset and the album. When it does
 * not, an ItemRetryRunnable with the same values is posted 10 ms later, which makes the final
 * attempt. That gives at most two tries.
 */
package app.artwork;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.library.Album;

public final class ItemScrollRunnable implements Runnable {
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
        // Null while the list has not yet laid out a view for this position.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(adapterPosition);
        if (holder != null) {
            ItemViewHelper.bindPlayItem(holder, list, adapterPosition, itemOffset, album);
        } else {
            // The holder is not laid out yet: try once more a little later
            list.postDelayed(new ItemRetryRunnable(list, adapterPosition, itemOffset, album), (long) 10);
        }
    }
    public ItemScrollRunnable(RecyclerView recyclerView_, int position_, int offset_, Album target_) {
        this.recyclerView = recyclerView_;
        this.position = position_;
        this.offset = offset_;
        this.target = target_;
    }
}
