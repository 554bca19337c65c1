/*
 * Handles the choice from an option dialog on the duplicates screen. It stores the chosen index in
 * DuplicateFragment.savedState, reloads duplicates with the flag pair that matches the index, and
 * then crossfades the fragment's views.
 */
package app.favorite;

import app.ui.dialog.OptionDialogFragment;

public final class PlaybackStateListener implements OptionDialogFragment.OptionListener {
    public final DuplicateFragment owner;

    @Override
    public final void onOptionSelected(int type, String label, int index) {
        // The index is saved before any check, so it is kept even when it is outside 0..2 or the
        // adapter is null.
        DuplicateFragment.savedState = index;
        // Indexes other than 0, 1 and 2, and a null adapter, return early with no reload and no
        // crossfade.
        if (index != 0) {
            if (index != 1) {
                if (index != 2) {
                    return;
                }
                if (this.owner.adapter == null) {
                    return;
                }
                // The options map to loadDuplicates arguments as 0 → (false, true), 1 → (false,
                // false) and 2 → (true, false).
                this.owner.adapter.loadDuplicates(true, false);
            } else if (this.owner.adapter == null) {
                return;
            } else {
                this.owner.adapter.loadDuplicates(false, false);
            }
        } else if (this.owner.adapter == null) {
            return;
        } else {
            this.owner.adapter.loadDuplicates(false, true);
        }
        // Reached only after one of the three reloads.
        this.owner.crossfadeViews(true, false);
    }

    public PlaybackStateListener(DuplicateFragment duplicateFragment) {
        this.owner = duplicateFragment;
    }
}
