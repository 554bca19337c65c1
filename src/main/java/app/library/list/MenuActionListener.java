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
import app.music.core.ui.favorite.FavoriteAdapter;

import com.peldero.frannyplayer.R;

import java.util.ArrayList;

/**
 * Penangan aksi dari Menu Dialog sebuah playlist
 */
public final class MenuActionListener implements MenuDialog.Listener {
	
    public final PlaylistAdapter owner;
    public final Album playlist;
    public final b.l.c.m fragment;
    public final boolean showRename;

	// Constructor
	public MenuActionListener(PlaylistAdapter adapter, Album playlist, b.l.c.m fragment, boolean showRename) {
        this.owner = adapter;
        this.playlist = playlist;
        this.fragment = fragment;
        this.showRename = showRename;
	}

	@Override
	public final void onMenuAction(int pos, int actionResId) {
		
        PlaylistAdapter adapter = owner;
        Album playlist = this.playlist;
        b.l.c.m fragment = this.fragment;
        boolean showRename = this.showRename;
        
        // Query lagu di dalam playlist dari AudioRepository
        ArrayList<Song> songs = new ArrayList<>();
        for(Song song : playlist.songs) {
            Song newData = AudioRepository.findById(song.key);
            if (newData != null) {
                song.checked = newData.checked;
                song.blocked = newData.blocked;
                song.colorPortrait = newData.colorPortrait;
                song.colorLandscape = newData.colorLandscape;
            }
            songs.add(song);
        }
        
        switch (actionResId) {
            
            // Memutar semua lagu di dalam playlist tanpa mengocok
            case 0 : {
                if (songs.size() == 0) break;
                PlaybackQueue.setSourceWithId(songs, playlist.title, playlist.id, false);
				if (PlaybackQueue.shuffled) {
                    PlaybackQueue.toggleShuffle();
                }
                PlaybackQueue.setCurrentSong(PlaybackQueue.getSongAt(0));
				e.a.a.c_2.b().f(new PlaybackEvent("EventsToPlayer.PLAY"));
            } break;
            
			// Memutar semua lagu di dalam playlist dengan pengocokan lagu
			case 1 : {
                if (songs.size() == 0) break;
                PlaybackQueue.setSourceWithId(songs, playlist.title, playlist.id, false);
				if (!PlaybackQueue.shuffled) {
                    PlaybackQueue.toggleShuffle();
                }
                PlaybackQueue.setCurrentSong(PlaybackQueue.getSongAt(0));
				e.a.a.c_2.b().f(new PlaybackEvent("EventsToPlayer.PLAY"));
            } break;
            
            // Antri lagu 
			case 2 : {
                PlaybackQueue.enqueueSongs(songs, playlist.title);
            } break;
            
            
			// Menambah Lagu ke Favorit 
            case 3 : {
                ArrayList<Song> newFav = new ArrayList<>();
                for (Song song : songs) {
                    if (!song.checked) {
                        newFav.add(song);
                    }
                }
                FavoriteAdapter.addAllFavorites(newFav);
                UiEvent.showToast(playlist.title + fragment.F(R.string.snack_bar_all_added_to_favorite));
            } break;
            
			// Membagikan lagu
			case 4: {
                b.r.a_2.p(fragment.k(), songs, playlist.title);
            } break;
            
			// Merubah judul playlist
			case 5: {
                if (showRename) {
                    PlaylistAdapter.openPlaylistSettings(playlist.id, fragment);
				} else {
                    PlaylistNameDialog nameDialog = PlaylistNameDialog.newInstance(playlist.title, playlist.id);
                    b.r.a_2.s(fragment.w(), "edit_name", nameDialog);
                }
            } break;
            
			// Menghapus playlist
			case 6 : {
                DeleteConfirmDialog confirmDialog = DeleteConfirmDialog.newInstance(103, playlist.title);
                confirmDialog.callback = new DeletePlaylistAction(adapter, playlist);
                b.r.a_2.s(fragment.w(), "dialog_msg", confirmDialog);
            } break;
			
			default : break;
		}
	}
}
