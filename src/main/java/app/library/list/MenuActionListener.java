/*
 * Carries out the action picked from a playlist's menu dialog. Before each action, it refreshes
 * every song in the playlist from AudioRepository by key. The switch then plays the songs in order
 * or shuffled, queues them, adds them to favorites, shares them, renames the playlist or asks to
 * delete it. Deletion is handed to DeletePlaylistAction through a confirmation dialog.
 */
package app.library.list;

import app.audio.library.Album;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.playback.PlaybackQueue;
import app.ui.dialog.DeleteConfirmDialog;
import app.ui.dialog.MenuDialog;
import app.ui.dialog.PlaylistNameDialog;
import app.favorite.FavoriteAdapter;
import app.player.util.PlaybackUtils;

import androidx.fragment.app.Fragment;

import com.peldero.frannyplayer.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Penangan aksi dari Menu Dialog sebuah playlist
 */
public final class MenuActionListener implements MenuDialog.Listener {
	
    /**
     * The adapter is passed on only to DeletePlaylistAction, which needs it to refresh the list
     * after deletion.
     */
    public final PlaylistAdapter owner;
    public final Album playlist;
    public final Fragment fragment;
    /**
     * Set by the caller from the row position; decides which rename screen case 5 opens.
     */
    public final boolean showRename;

	// Constructor
	public MenuActionListener(PlaylistAdapter adapter, Album playlist, Fragment fragment, boolean showRename) {
        this.owner = adapter;
        this.playlist = playlist;
        this.fragment = fragment;
        this.showRename = showRename;
	}

	@Override
	public final void onSelect(int pos, int actionResId) {
		
        PlaylistAdapter adapter = owner;
        Album playlist = this.playlist;
        Fragment fragment = this.fragment;
        boolean showRename = this.showRename;
        
        // Query lagu di dalam playlist dari AudioRepository
        ArrayList<Song> songs = new ArrayList<>();
        // The playlist's own Song objects are updated in place, so the playlist keeps the
        // refreshed flags and colors. Songs no longer found in the repository keep their old
        // values but are still included.
        for(Song song : playlist.songs) {
            Song newData = AudioRepository.findById(song.key);
            if (newData != null) {
                song.checked = newData.checked;
                song.blocked = newData.blocked;
                song.colorPortrait = newData.colorPortrait;
                song.colorLandScape = newData.colorLandScape;
            }
            songs.add(song);
        }
        
        switch (actionResId) {
            
            // Memutar semua lagu di dalam playlist tanpa mengocok
            case 0 : {
                // An empty playlist leaves the current queue and playback untouched.
                if (songs.size() == 0) break;
                PlaybackQueue.setSourceWithId(songs, playlist.title, playlist.id, false);
				// toggleShuffle is only called when the state differs, so play-in-order always
				// ends unshuffled whatever the previous mode was.
				if (PlaybackQueue.shuffled) {
                    PlaybackQueue.toggleShuffle();
                }
                // The first song is read after the shuffle state is set, so in shuffled mode it is
                // the first song of the shuffled order.
                PlaybackQueue.setCurrentSong(PlaybackQueue.getSongAt(0));
				EventBus.getDefault().post(new PlaybackEvent("EventsToPlayer.PLAY"));
            } break;
            
			// Memutar semua lagu di dalam playlist dengan pengocokan lagu
			case 1 : {
                // Same flow as case 0, except shuffle is forced on before choosing the first song.
                if (songs.size() == 0) break;
                PlaybackQueue.setSourceWithId(songs, playlist.title, playlist.id, false);
				if (!PlaybackQueue.shuffled) {
                    PlaybackQueue.toggleShuffle();
                }
                PlaybackQueue.setCurrentSong(PlaybackQueue.getSongAt(0));
				EventBus.getDefault().post(new PlaybackEvent("EventsToPlayer.PLAY"));
            } break;
            
            // Antri lagu 
			case 2 : {
                // Unlike the play cases, this has no empty check and does not change the current
                // song or post a play event.
                PlaybackQueue.enqueueAll(songs, playlist.title);
            } break;
            
            
			// Menambah Lagu ke Favorit 
            case 3 : {
                ArrayList<Song> newFav = new ArrayList<>();
                // Only songs whose checked flag is false are passed on, so songs already flagged
                // are not added twice; the toast appears even when none are added.
                for (Song song : songs) {
                    if (!song.checked) {
                        newFav.add(song);
                    }
                }
                FavoriteAdapter.addAllFavorites(newFav);
                UiEvent.showToast(playlist.title + fragment.getString(R.string.snack_bar_all_added_to_favorite));
            } break;
            
			// Membagikan lagu
			case 4: {
                PlaybackUtils.shareTracks(fragment.getActivity(), songs, playlist.title);
            } break;
            
			// Merubah judul playlist
			case 5: {
                // For the first three rows the settings screen opens instead of the name dialog.
                if (showRename) {
                    PlaylistAdapter.openPlaylistSettings(playlist.id, fragment);
				} else {
                    PlaylistNameDialog nameDialog = PlaylistNameDialog.newInstance(playlist.title, playlist.id);
                    PlaybackUtils.replaceFragment(fragment.getParentFragmentManager(), "edit_name", nameDialog);
                }
            } break;
            
			// Menghapus playlist
			case 6 : {
                DeleteConfirmDialog confirmDialog = DeleteConfirmDialog.newInstance(103, playlist.title);
                // The listener is set on the dialog object directly, so the deletion runs only
                // through DeletePlaylistAction.onConfirm.
                confirmDialog.listener = new DeletePlaylistAction(adapter, playlist);
                PlaybackUtils.replaceFragment(fragment.getParentFragmentManager(), "dialog_msg", confirmDialog);
            } break;
			
			default : break;
		}
	}
}
