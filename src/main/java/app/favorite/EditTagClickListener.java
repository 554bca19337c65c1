/*
 * Opens the tag editor for the tapped duplicates row. The editor is an EditTagDialog for the song
 * at the holder's current position, placed under the tag "edit_tag" on the parent fragment manager
 * of the adapter's fragment.
 */
package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.ui.dialog.EditTagDialog;
import app.player.util.PlaybackUtils;

public final class EditTagClickListener implements View.OnClickListener {
    public final DuplicateAdapter.DuplicateViewHolder holder;

    @Override
    public final void onClick(View view) {
        DuplicateAdapter.DuplicateViewHolder duplicateViewHolder = this.holder;
        // items is a static list on DuplicateAdapter, and the holder's current adapter position is
        // checked with isValidIndex against its size before it is used as an index.
        if (DuplicateAdapter.items != null && AppUtils.isValidIndex(DuplicateAdapter.items.size(), duplicateViewHolder.getAdapterPosition())) {
            // Both the weak reference and its fragment must be present, because the fragment's
            // manager hosts the dialog.
            if ((duplicateViewHolder.adapter.fragmentRef != null && duplicateViewHolder.adapter.fragmentRef.get() != null)) {
                PlaybackUtils.replaceFragment(duplicateViewHolder.adapter.fragmentRef.get().getParentFragmentManager(), "edit_tag", EditTagDialog.newInstance(DuplicateAdapter.items.get(duplicateViewHolder.getAdapterPosition())));
            }
        }
    }

    public EditTagClickListener(DuplicateAdapter.DuplicateViewHolder duplicateViewHolder) {
        this.holder = duplicateViewHolder;
    }
}
