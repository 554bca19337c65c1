package app.ui.dialog;

import android.view.View;

import app.artwork.AppUtils;

/**
 * Refreshes through the owner's k() value, then hides the view.
 */
public final class HideViewRunnable implements Runnable {
    public final AddToPlaylistDialog owner;
    public final View view;

    public HideViewRunnable(AddToPlaylistDialog owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        AppUtils.refreshActivity(owner.k());
        // INVISIBLE keeps the view's layout space, unlike GONE.
        view.setVisibility(View.INVISIBLE);
    }
}
