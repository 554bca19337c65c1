/*
 * First attempt to bind an item row at an adapter position after a scroll. If the view holder is
 * already laid out, it is bound at once through bindSearchItem. If not, an ItemApplyRunnable is
 * posted to the list to check again 10 ms later, so the work is tried at most twice in total.
 */
package app.artwork;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.library.RecyclerHolder;

public final class ItemScrollRetryRunnable implements Runnable {
    public final RecyclerView recyclerView;
    public final int position;
    public final RecyclerHolder target;
    @Override
    public final void run() {
        RecyclerView list = recyclerView;
        int adapterPosition = position;
        RecyclerHolder item = target;
        // Null when the position has no view holder yet, as often happens just after a scroll
        // request.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(adapterPosition);
        if (holder != null) {
            ItemViewHelper.bindSearchItem(holder, item, adapterPosition);
        } else {
            // The holder is not laid out yet: try once more a little later
            list.postDelayed(new ItemApplyRunnable(list, adapterPosition, item), (long) 10);
        }
    }
    public ItemScrollRetryRunnable(RecyclerView recyclerView_, int position_, RecyclerHolder target_) {
        this.recyclerView = recyclerView_;
        this.position = position_;
        this.target = target_;
    }
}
