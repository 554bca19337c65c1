package app.ui.dialog;

import android.view.View;

import app.artwork.AppUtils;

/**
 * Toggles the keyboard for the owner's activity, then hides the view.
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
        AppUtils.toggleKeyboard(owner.getActivity());
        // INVISIBLE keeps the view's layout space, unlike GONE.
        view.setVisibility(View.INVISIBLE);
    }
}
