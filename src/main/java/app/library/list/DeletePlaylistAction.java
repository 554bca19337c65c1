/*
 * Deletes a playlist once the user confirms. It removes the entry from the adapter's shared list
 * and refreshes it. If the playback queue was built from this playlist, it moves the queue to the
 * full song list and stops playback. It then queues a delete of the stored playlist row and shows
 * a toast.
 */
package app.library.list;

import android.content.AsyncQueryHandler;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import app.audio.library.Album;
import app.audio.library.AudioQueryHandler;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;
import app.ui.dialog.DeleteConfirmDialog;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.model.AudioListCP;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Callback given to the delete confirmation dialog, so onConfirm runs only after the user agrees.
 */
public final class DeletePlaylistAction implements DeleteConfirmDialog.ConfirmCallback {

    public final PlaylistAdapter owner;
    public final Album playlist;

    @Override
    public final void onConfirm() {
        PlaylistAdapter adapter = owner;
        Album playlist = this.playlist;
        // A null playlist makes the whole confirmation a no-op, including the toast.
        if (playlist != null) {
            // The in-memory list is updated first so the row disappears right away, before the
            // background delete finishes.
            PlaylistAdapter.playlists.remove(playlist);
            adapter.notifyDataSetChanged();
            // The queue counts as coming from this playlist only when both its id and its title
            // match, so another source that shares the id is left alone.
            if (PlaybackQueue.sourceId == playlist.id && playlist.title.equals(PlaybackQueue.sourceTitle)) {
                ArrayList<Song> list = AudioRepository.songs;
                // With an empty library the queue keeps its old source, but playback is still
                // stopped below.
                if (list.size() != 0) {
                    // The first library song becomes current before the source is swapped, so the
                    // queue never points at a song from the deleted playlist.
                    PlaybackQueue.setCurrentSong(list.get(0));
                    PlaybackQueue.setSource(list, SongAdapter.allListTitle, PlaybackQueue.allListTitle, true);
                }
                // The stop event is sent only when something is playing, so a paused player gets
                // no extra event.
                if (PlaybackController.isPlaying()) {
                    EventBus.getDefault().post(new PlaybackEvent("EventsToPlayer.STOP"));
                }
            }
            AsyncQueryHandler audioQueryHandler = new AudioQueryHandler(MyApp.instance.getContentResolver());
            String selection;
            Integer mIndex;
            Uri mUri;
            // Below API level 29 the row is deleted from the platform MediaStore playlists table
            // by its _id; on 29 and above it is deleted from the app's own provider by
            // playlist_id.
            if (Build.VERSION.SDK_INT < 29) {
                // Hapus playlist dari MediaStore
                selection = new StringBuilder("_id=").append(playlist.id).toString();
                mIndex = Integer.valueOf(0);
                mUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
            } else {
                // Hapus playlist dari content provider aplikasi
                selection = new StringBuilder("playlist_id=").append(playlist.id).toString();
                mIndex = Integer.valueOf(0);
                mUri = AudioListCP.PLAYLISTS_URI;
            }
            // AsyncQueryHandler.startDelete runs the delete on a worker thread, so this returns
            // before the row is gone, and the toast can appear first.
            audioQueryHandler.startDelete(0, mIndex, mUri, selection, null);
            UiEvent.showToast(playlist.title + MyApp.getResourceString(R.string.toast_list_deleted));
        }
    }

    public DeletePlaylistAction(PlaylistAdapter pl, Album li) {
        this.owner = pl;
        this.playlist = li;
    }
}
