/*
 * Finishes removing one song from a user playlist after its row has already left the adapter's
 * list. If this playlist is the playback source, playback is moved off the removed song, or reset
 * to the whole library when the playlist is now empty. The queue is then rebuilt from the
 * adapter's items. The matching member row is deleted on a background task, from MediaStore below
 * SDK 29 or from AudioListCP's playlist table from 29 up. Last, a snackbar offers undo through an
 * AddToQueueClickListener that holds the song and its position.
 */
package app.favorite;

import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import app.audio.library.AudioRepository;
import app.common.PrefsWriter;
import app.audio.library.Song;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.library.list.SongAdapter;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;
import app.player.util.PlaybackUtils;
import com.peldero.frannyplayer.model.AudioListCP;
import org.greenrobot.eventbus.EventBus;

public final class PlaylistMemberRunnable implements Runnable {
    public final FavoriteAdapter2 adapter;
    public final Song track;
    public final int position;

    @Override
    public final void run() {
        final EventBus eventBus;
        final Object playbackEvent;
        final FavoriteAdapter2 favoriteAdapter = this.adapter;
        final Song song = this.track;
        final int position = this.position;
        // Playback is adjusted only when this playlist, matched by both title and id, is the
        // queue's current source; otherwise only the refresh, delete and snackbar below run.
        if (favoriteAdapter.playlist.title.equals(PlaybackQueue.sourceTitle) && favoriteAdapter.playlist.id == PlaybackQueue.sourceId) {
            // items no longer holds the song, so a size of 0 means the removal emptied the
            // playlist.
            if (favoriteAdapter.items.size() != 0) {
                // The removed song is the current one: while playing, a SKIP event lets the player
                // move on; when not playing, the queue is advanced directly and the notification
                // and UI are rebuilt.
                if (song.equals(PlaybackQueue.getCurrentSong())) {
                    if (PlaybackController.isPlaying()) {
                        eventBus = EventBus.getDefault();
                        eventBus.post(new PlaybackEvent("EventsToPlayer.SKIP"));
                    }
                    else {
                        PlaybackQueue.nextSong(true);
                        EventBus.getDefault().post(new PlaybackEvent("EventsToPlayer.CREATE_NOTIFICATION"));
                        EventBus.getDefault().post(new UiEvent("EventsToUI.UPDATE_UI"));
                    }
                }
                else {
                    // Some other song was removed, so the current song stays, and the UI stops its
                    // color animation and refreshes.
                    EventBus.getDefault().post(new UiEvent("EventsToUI.CEASE_COLOR_ANIMATION"));
                    eventBus = EventBus.getDefault();
                    playbackEvent = new UiEvent("EventsToUI.UPDATE_UI");
                    eventBus.post(playbackEvent);
                }
            }
            else {
                // The playlist is now empty: playback stops if running, the current song is
                // cleared, and the source falls back to the whole library.
                if (PlaybackController.isPlaying()) {
                    PrefsWriter.postEvent("EventsToPlayer.STOP", EventBus.getDefault());
                }
                PlaybackQueue.setCurrentSong(null);
                PlaybackQueue.setSource(AudioRepository.songs, SongAdapter.allListTitle, PlaybackQueue.allListTitle, true);
                eventBus = EventBus.getDefault();
                playbackEvent = new PlaybackEvent("EventsToPlayer.CREATE_NOTIFICATION");
                eventBus.post(playbackEvent);
            }
        }
        // Runs in every case, so the queue for this playlist follows the shortened list.
        PlaybackQueue.refreshQueue(favoriteAdapter.items, favoriteAdapter.playlist.title, favoriteAdapter.playlist.id);
        Uri contentUri;
        StringBuilder stringBuilder;
        // Below SDK 29 the members Uri already scopes to the playlist, so the clause starts at
        // audio_id; with playlist 5, key 42 and order 3 it reads "audio_id=42 AND play_order=3".
        if (Build.VERSION.SDK_INT < 29) {
            contentUri = MediaStore.Audio.Playlists.Members.getContentUri("external", favoriteAdapter.playlist.id);
            stringBuilder = PrefsWriter.builderOf("audio_id=");
        }
        else {
            contentUri = AudioListCP.PLAYLISTS_URI;
            stringBuilder = PrefsWriter.builderOf("playlist_id=");
            stringBuilder.append(favoriteAdapter.playlist.id);
            stringBuilder.append(" AND ");
            stringBuilder.append("audio_id");
            stringBuilder.append("=");
        }
        // play_order is matched too, so another entry of the same song is kept. E.g. playlist 5,
        // key 42, order 3 gives "playlist_id=5 AND audio_id=42 AND play_order=3". Drags renumber
        // sortOrder in memory only, so the row's stored order is the one it was loaded with.
        int playOrder = song.sortOrder;
        // No break: when the same trackId appears more than once in originalOrder the last match
        // wins, and with no match the song's current sortOrder is used.
        for (Song loaded : favoriteAdapter.originalOrder) {
            if (loaded.trackId == song.trackId) {
                playOrder = loaded.sortOrder;
            }
        }
        // The delete runs as a long-running task, after the in-memory queue has already been
        // updated.
        PlaybackUtils.executeLongRunnable(new MediaDeleteTask(contentUri, stringBuilder.append(song.key).append(" AND ").append("play_order").append("=").append(playOrder).toString()));
        // The undo snackbar appears only while the adapter's fragment is still a
        // FavoriteFragment2; the original position lets undo put the row back where it was.
        if (favoriteAdapter.fragmentRef != null && favoriteAdapter.fragmentRef.get() instanceof FavoriteFragment2) {
            final String title = song.title;
            final FavoriteFragment2 favoriteFragment2 = (FavoriteFragment2)favoriteAdapter.fragmentRef.get();
            favoriteFragment2.showSnackBar(title, new AddToQueueClickListener(favoriteAdapter, favoriteFragment2, song, position));
        }
    }
    
    public PlaylistMemberRunnable(final FavoriteAdapter2 adapter, final Song track, final int position) {
        this.adapter = adapter;
        this.track = track;
        this.position = position;
    }
}
