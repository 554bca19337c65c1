/*
 * Carries out the option picked from a favorites playlist's menu dialog: queue the playlist's
 * songs, mark every shown song and add it to favorites, share the playlist's songs, or open a
 * rename dialog. The fragment supplies the current adapter, the playlist supplies songs, title and
 * id, and the host fragment supplies the fragment manager for the dialog.
 */
package app.favorite;

import app.audio.library.Album;
import app.audio.library.Song;
import app.event.UiEvent;
import app.playback.PlaybackQueue;
import app.player.util.PlaybackUtils;
import app.ui.dialog.MenuDialog;
import app.ui.dialog.PlaylistNameDialog;
import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import androidx.fragment.app.Fragment;

/**
 * Handles menu choices for a favorites playlist. menuId is not consulted, and indexes other
 * than 0 to 3 are ignored.
 */
public final class FavoriteMenuAction implements MenuDialog.Listener {
    public final FavoriteFragment2 fragment;
    public final Album playlist;
    public final Fragment host;

    public FavoriteMenuAction(FavoriteFragment2 fragment, Album playlist, Fragment host) {
        this.fragment = fragment;
        this.playlist = playlist;
        this.host = host;
    }

    @Override
    public void onSelect(int menuId, int index) {
        final FavoriteFragment2 fragment = this.fragment;
        final Album playlist = this.playlist;
        final Fragment host = this.host;
        switch (index) {
            case 0:
                PlaybackQueue.enqueueAll(playlist.songs, playlist.title);
                break;
            case 1:
                FavoriteAdapter2 adapter = fragment.adapter;
                // Nothing happens without an adapter or with no items. Each item's checked flag is
                // set to true before the whole list is passed to addAllFavorites.
                if (adapter != null && adapter.items != null && adapter.items.size() != 0) {
                    for (Song song : adapter.items) {
                        song.checked = true;
                    }
                    FavoriteAdapter.addAllFavorites(adapter.items);
                    // The toast text is the adapter's playlist title followed by the localized
                    // string. It is shown only if the adapter has a playlist.
                    if (adapter.playlist != null) {
                        UiEvent.showToast(adapter.playlist.title + MyApp.getResourceString(R.string.snack_bar_all_added_to_favorite));
                    }
                }
                break;
            case 2:
                if (playlist.songs.size() != 0) {
                    PlaybackUtils.shareTracks(fragment.getActivity(), playlist.songs, playlist.title);
                }
                break;
            case 3:
                PlaylistNameDialog dialog = PlaylistNameDialog.newInstance(playlist.title, playlist.id);
                PlaybackUtils.replaceFragment(host.getParentFragmentManager(), "edit_name", dialog);
                break;
        }
    }
}
