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
        OptionDialogFragment.OptionAdapter.OptionViewHolder optionViewHolder = this.holder;
        View view2 = this.itemView;
        int e = optionViewHolder.getAdapterPosition();
        if (e < 0) {
            return;
        }
        // Marks the item at the holder's position as selected. The same position is then passed to
        // NotifyDismissRunnable, delayed 250 ms.
        optionViewHolder.adapter.selectedItem = optionViewHolder.adapter.items.get(e);
        optionViewHolder.adapter.notifyDataSetChanged();
        view2.postDelayed(new NotifyDismissRunnable(optionViewHolder, e), 250);
    }
}
