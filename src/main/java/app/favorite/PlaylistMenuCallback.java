/*
 * Carries out the option chosen in a playlist's menu dialog. Option 0 enqueues the adapter's songs
 * under the playlist title, 1 adds them all to favorites and shows a toast, 2 shares them, and 3
 * opens the playlist's settings through the host fragment. The dialog type argument is not read,
 * and option ids other than 0 to 3 do nothing.
 */
package app.favorite;

import app.audio.library.Album;
import app.audio.library.Song;
import app.event.UiEvent;
import androidx.fragment.app.Fragment;

import app.library.list.PlaylistAdapter;
import app.player.util.PlaybackUtils;
import app.playback.PlaybackQueue;
import app.ui.dialog.MenuDialog;
import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;

public final class PlaylistMenuCallback implements MenuDialog.Listener {
    public final PlaylistFragment fragment;
    public final Album playlist;
    public final Fragment host;

    public PlaylistMenuCallback(PlaylistFragment fragment, Album playlist, Fragment host) {
        this.fragment = fragment;
        this.playlist = playlist;
        this.host = host;
    }

    @Override
    public void onSelect(int dialogType, int optionId) {
        final PlaylistFragment fragment = this.fragment;
        final Album playlist = this.playlist;
        final Fragment host = this.host;
        switch (optionId) {
            case 0:
                // Options 0 and 2 read songs from the fragment's adapter and do nothing while it
                // is null, but they take the title from this callback's playlist.
                if (fragment.adapter != null) {
                    PlaybackQueue.enqueueAll(fragment.adapter.songs, playlist.title);
                }
                break;
            case 1:
                PlaylistFragment.PlaylistAdapter adapter = fragment.adapter;
                // Songs are added before they are marked checked, since addAllFavorites skips
                // songs already checked. An empty list adds nothing and shows no toast.
                if (adapter != null && adapter.songs.size() != 0) {
                    FavoriteAdapter.addAllFavorites(adapter.songs);
                    for (Song song : adapter.songs) {
                        song.checked = true;
                    }
                    // The toast uses the adapter's own playList title, not this callback's
                    // playlist.
                    UiEvent.showToast(adapter.playList.title + MyApp.getResourceString(R.string.snack_bar_all_added_to_favorite));
                }
                break;
            case 2:
                if (fragment.adapter != null) {
                    PlaybackUtils.shareTracks(fragment.getActivity(), fragment.adapter.songs, playlist.title);
                }
                break;
            case 3:
                // Only option 3 uses the host fragment.
                PlaylistAdapter.openPlaylistSettings(playlist.id, host);
                break;
        }
    }
}
