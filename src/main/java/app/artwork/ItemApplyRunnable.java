/*
 * Last attempt to bind an item row after a scroll, posted with a delay by ItemScrollRetryRunnable.
 * If the row's view holder exists now, it is bound through bindSearchItem. Otherwise nothing is
 * retried, and only play modes 1 and 2 pass the item to playMatch.
 */
package app.artwork;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.library.RecyclerHolder;

public final class ItemApplyRunnable implements Runnable {
    public final RecyclerView recyclerView;
    public final int position;
    public final RecyclerHolder target;
    @Override
    public final void run() {
        RecyclerView list = recyclerView;
        int adapterPosition = position;
        RecyclerHolder item = target;
        // Null while that adapter position has no laid-out view, for example right after the list
        // was asked to scroll.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(adapterPosition);
        if (holder != null) {
            ItemViewHelper.bindSearchItem(holder, item, adapterPosition);
        } else {
            int mode = ItemViewHelper.playMode;
            // Any other mode drops the item without binding or playing it.
            if (mode == 1 || mode == 2) {
                ItemViewHelper.playMatch(item);
            }
        }
    }
    public ItemApplyRunnable(RecyclerView recyclerView_, int position_, RecyclerHolder target_) {
        this.recyclerView = recyclerView_;
        this.position = position_;
        this.target = target_;
    }
}
