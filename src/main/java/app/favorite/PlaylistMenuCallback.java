package app.favorite;

import app.audio.library.Album;
import app.audio.library.Song;
import app.event.UiEvent;
import app.library.list.PlaylistListAdapter;
import app.player.util.PlaybackUtils;
import app.playback.PlaybackQueue;
import app.ui.dialog.MenuDialog;
import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;

/**
 * dialogType is not consulted, and option ids outside 0 to 3 are ignored.
 */
public final class PlaylistMenuCallback implements MenuDialog.Listener {
    public final PlaylistFragment fragment;
    public final Album playlist;
    public final b.l.c.m host;

    public PlaylistMenuCallback(PlaylistFragment fragment, Album playlist, b.l.c.m host) {
        this.fragment = fragment;
        this.playlist = playlist;
        this.host = host;
    }

    @Override
    public void onOptionSelected(int dialogType, int optionId) {
        final PlaylistFragment fragment = this.fragment;
        final Album playlist = this.playlist;
        final b.l.c.m host = this.host;
        switch (optionId) {
            case 0:
                if (fragment.adapter != null) {
                    // Options 0 to 2 use the adapter's songs. Only the title and id come from the
                    // captured playlist.
                    PlaybackQueue.enqueueSongs(fragment.adapter.songs, playlist.title);
                }
                break;
            case 1:
                PlaylistFragment.PlaylistAdapter adapter = fragment.adapter;
                // Songs are marked checked before they are added. An empty list adds nothing and
                // shows no toast.
                if (adapter != null && adapter.songs.size() != 0) {
                    for (Song song : adapter.songs) {
                        song.checked = true;
                    }
                    FavoriteAdapter.addAllFavorites(adapter.songs);
                    UiEvent.showToast(adapter.playList.title + MyApp.getResourceString(R.string.snack_bar_all_added_to_favorite));
                }
                break;
            case 2:
                if (fragment.adapter != null) {
                    PlaybackUtils.shareTracks(fragment.k(), fragment.adapter.songs, playlist.title);
                }
                break;
            case 3:
                // Settings are opened by playlist id.
                PlaylistListAdapter.openPlaylistSettings(playlist.id, host);
                break;
        }
    }
}
