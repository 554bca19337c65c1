/*
 * Opens the add-to-playlist dialog for the song PlaybackQueue reports as current when the button
 * is tapped, shown through the now-playing fragment's parent fragment manager under the tag
 * add_to_playlist_dialog.
 */
package app.ui.listeners2;

import android.view.View;

import app.player.util.PlaybackUtils;
import app.playback.PlaybackQueue;
import app.ui.dialog.AddToPlaylistDialog;

public final class AddToPlaylistClickListener implements View.OnClickListener {
    public final NowPlayingFragment fragment;

    public AddToPlaylistClickListener(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        PlaybackUtils.replaceFragment(this.fragment.getParentFragmentManager(), "add_to_playlist_dialog", AddToPlaylistDialog.newInstance(PlaybackQueue.getCurrentSong(), "playing_list"));
    }
}
