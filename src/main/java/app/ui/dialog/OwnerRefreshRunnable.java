package app.ui.dialog;

import app.artwork.AppUtils;

// Runnable that toggles the keyboard for the owner's activity
public final class OwnerRefreshRunnable implements Runnable {
    public final NewPlaylistDialog owner;
    public OwnerRefreshRunnable(NewPlaylistDialog owner) { this.owner = owner; }
    @Override
    public final void run() { AppUtils.toggleKeyboard(owner.getActivity()); }
}
