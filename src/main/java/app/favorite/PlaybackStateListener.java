package app.favorite;

import app.ui.dialog.OptionDialogFragment;

public final class PlaybackStateListener implements OptionDialogFragment.OptionListener {
    public final DuplicateFragment owner;

    @Override
    public final void onOptionSelected(int i, String str, int i2) {
        DuplicateFragment duplicateFragment = this.owner;
        // The choice is stored before any adapter check, so it is kept even without an adapter;
        // values other than 0, 1 and 2 are stored but change nothing.
        DuplicateFragment.savedState = i2;
        if (i2 != 0) {
            if (i2 != 1) {
                if (i2 != 2) {
                    return;
                }
                if (duplicateFragment.adapter == null) {
                    return;
                }
                // The options map to loadDuplicates arguments as 0 → (false, true), 1 → (false,
                // false) and 2 → (true, false).
                duplicateFragment.adapter.loadDuplicates(true, false);
            } else if (duplicateFragment.adapter == null) {
                return;
            } else {
                duplicateFragment.adapter.loadDuplicates(false, false);
            }
        } else if (duplicateFragment.adapter == null) {
            return;
        } else {
            duplicateFragment.adapter.loadDuplicates(false, true);
        }
        // The crossfade runs only after a filter was applied.
        duplicateFragment.crossfadeViews(true, false);
    }

    public PlaybackStateListener(DuplicateFragment duplicateFragment) {
        this.owner = duplicateFragment;
    }
}
