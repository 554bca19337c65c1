/*
 * Closes the NewPlaylistDialog given at construction by calling its dismiss whenever the view is
 * clicked.
 */
package app.ui.dialog;

import android.view.View;

// Click listener for dismissing dialog
public final class DismissClickListener2 implements View.OnClickListener {
    public final NewPlaylistDialog owner;
    public DismissClickListener2(NewPlaylistDialog owner) { this.owner = owner; }
    @Override
    public final void onClick(final View view) { owner.dismiss(); }
}
