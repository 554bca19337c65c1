/*
 * Handles the favorites menu: the selected item opens a new-playlist or add-to-playlist dialog,
 * queues all favorites, shares them, or clears the list. Every action works on the static
 * FavoriteAdapter.queue and does nothing when that list is empty. Clearing resets each favorite's
 * playOrder and checked flags, persists them and mirrors them onto the library copy, then empties
 * the queue. If favorites were the playing source, clearing also moves playback to the whole
 * library and stops the player. UI events are posted at the end.
 */
package app.artwork;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.os.Bundle;

import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.event.AppEvent;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.favorite.FavoriteAdapter;
import app.library.list.SongAdapter;
import app.playback.PlaybackQueue;
import app.player.util.PlaybackUtils;
import app.ui.dialog.AddToPlaylistDialog;
import app.ui.dialog.MenuDialog;
import app.ui.dialog.NewPlaylistDialog;
import app.ui.handler.AnimatedDialogFragment;

import java.util.ArrayList;

public final class FavoritesActionListener implements MenuDialog.Listener {

    public final Fragment activity;

    public FavoritesActionListener(Fragment activity) {
        this.activity = activity;
    }

    @Override
    public final void onSelect(int order, int which) {
        Fragment activity = this.activity;
        // An empty favorites list makes every menu choice a no-op, so no dialog opens for a list
        // with nothing in it.
        if (FavoriteAdapter.queue.size() == 0) {
            return;
        }
        switch (which) {
            case 0: {
                FragmentManager fragmentManager = activity.getParentFragmentManager();
                AnimatedDialogFragment dialog = new NewPlaylistDialog();
                Bundle bundle = new Bundle();
                // The new-playlist dialog receives favorite as its which_list argument.
                bundle.putString("which_list", "favorite");
                dialog.setArguments(bundle);
                PlaybackUtils.replaceFragment(fragmentManager, "new_playlist_dialog", dialog);
                return;
            }

            case 1: {
                FragmentManager fragmentManager = activity.getParentFragmentManager();
                // Only the first favorite is handed over, together with the favorites tag.
                AnimatedDialogFragment dialog = AddToPlaylistDialog.newInstance(FavoriteAdapter.queue.get(0), "favorites");
                PlaybackUtils.replaceFragment(fragmentManager, "add_to_playlist_dialog", dialog);
                return;
            }

            case 2:
                // Queues the whole favorites list under the favorites title.
                PlaybackQueue.enqueueAll(FavoriteAdapter.queue, FavoriteAdapter.favoriteTitle);
                return;

            case 3:
                PlaybackUtils.shareTracks(activity.getActivity(), FavoriteAdapter.queue, FavoriteAdapter.favoriteTitle);
                return;

            case 4:
                ArrayList<Song> songs = FavoriteAdapter.queue;
                if (songs == null) {
                    return;
                }

                Song mockTrack;
                // Each favorite gets playOrder -1 and checked false and is persisted. The library
                // copy found by findInLibrary then takes the same values, so both copies agree; a
                // favorite with no library copy is skipped.
                for (Song track : songs) {
                    track.playOrder = -1;
                    track.checked = false;
                    FavoriteAdapter.persistTrack(track);
                    mockTrack = FavoriteAdapter.findInLibrary(track);
                    if (mockTrack == null) {
                        continue;
                    }
                    mockTrack.playOrder = track.playOrder;
                    mockTrack.checked = track.checked;
                }

                // The list is emptied only after every track has been reset and persisted.
                FavoriteAdapter.queue.clear();
                AppEvent.post("EventsToAdapter.NOTIFY_FAVORITE_CHANGED");

                // Favorites count as the playing source only when both the title and the id -777
                // match. In that case the queue switches to all library songs, the current song
                // becomes the first of them (or null when the library is empty), and the player
                // stops.
                if (FavoriteAdapter.favoriteTitle.equals(PlaybackQueue.sourceTitle) &&
                        -777L == PlaybackQueue.sourceId) {
                    songs = AudioRepository.songs;
                    PlaybackQueue.setSource(songs, SongAdapter.allListTitle, PlaybackQueue.allListTitle, true);
                    PlaybackQueue.setCurrentSong(songs.size() != 0 ? songs.get(0) : null);
                    PlaybackEvent.post("EventsToPlayer.STOP");
                }

                UiEvent.post("EventsToUI.UPDATE_BOTTOM_SHEET_BUTTONS");
                UiEvent.post("EventsToUI.UPDATE_UI");
                return;
        }
    }
}
