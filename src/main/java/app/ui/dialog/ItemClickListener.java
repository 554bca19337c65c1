/*
 * Handles a tap on an option row. It reads the row's current adapter position, stores that item as
 * the adapter's selection and redraws the list. It then schedules a NotifyDismissRunnable for the
 * same holder and position 250 ms later.
 */
package app.ui.dialog;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final OptionDialogFragment.OptionAdapter.OptionViewHolder holder;
    public final View itemView;

    public ItemClickListener(OptionDialogFragment.OptionAdapter.OptionViewHolder optionViewHolder, View view) {
        this.holder = optionViewHolder;
        this.itemView = view;
    }

    @Override
    public final void onClick(View view) {
        int position = holder.getAdapterPosition();
        if (position < 0) {
            return;
        }
        holder.adapter.selectedItem = holder.adapter.items.get(position);
        holder.adapter.notifyDataSetChanged();
        itemView.postDelayed(new NotifyDismissRunnable(holder, position), 250);
    }
}
