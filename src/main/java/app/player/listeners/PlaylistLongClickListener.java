package app.player.listeners;

import android.view.View;

import app.player.util.PlaybackUtils;
import app.ui.dialog.AddToPlaylistDialog2;

/**
 * Functional implementation of the {@link View.OnLongClickListener} for showing the
 * {@link AddToPlaylistDialog2} on a long press.
 *
 */
public final class PlaylistLongClickListener implements View.OnLongClickListener {

    public final LyricFragment host;

    /**
     * Creates a new Listener with the specified {@link LyricFragment} instance.
     *
     * @param f {@link LyricFragment}
     */
    public PlaylistLongClickListener(final LyricFragment f) {
        host = f;
    }

    @Override
    public final boolean onLongClick(final View v) {
        // Creates a new dialog on every long press.
        PlaybackUtils.replaceFragment(host.getParentFragmentManager(), "MyPlaylist", new AddToPlaylistDialog2());
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
