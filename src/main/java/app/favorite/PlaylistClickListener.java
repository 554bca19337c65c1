/*
 * Starts playback of the folder fragment's current adapter songs under the stored playlist name,
 * with PlaybackQueue.folderTitle as the third argument; the song list is read at click time.
 */
package app.favorite;

import android.view.View;

import app.playback.PlaybackQueue;
import app.player.util.PlaybackUtils;

public final class PlaylistClickListener implements View.OnClickListener {

    public final FolderFragment owner;
    public final String playlistName;

    public PlaylistClickListener(FolderFragment owner, String playlistName) {
        this.owner = owner;
        this.playlistName = playlistName;
    }

    @Override
    public final void onClick(View v) {
        FolderFragment frag = this.owner;
        String name = this.playlistName;

        PlaybackUtils.playTrackList(
                frag.adapter.songs,
                name,
                PlaybackQueue.folderTitle
        );
    }
}
