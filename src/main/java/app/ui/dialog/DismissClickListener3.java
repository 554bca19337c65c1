package app.ui.dialog;

import android.view.View;

/**
 * Closes the owning dialog with dismiss(), like the other close buttons.
 */
public final class DismissClickListener3 implements View.OnClickListener {
    public final AddToPlaylistDialog owner;

    public DismissClickListener3(AddToPlaylistDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.dismiss();
    }
}
