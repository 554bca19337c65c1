/*
 * Runs when the user confirms blocking a list of songs. It drops them from the in-memory library
 * and the favorites queue, then adjusts playback, shows a toast and marks each song blocked in the
 * audio content provider. An empty library clears the playback queue and stops the player;
 * otherwise events tell the player or UI how to react. The database writes run asynchronously
 * through one AudioQueryHandler, with the change listener attached for the last update.
 */
package app.artwork;

import org.greenrobot.eventbus.EventBus;
import android.content.ContentValues;

import app.audio.library.AudioQueryHandler;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.event.AppEvent;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.favorite.FavoriteAdapter;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;
import app.common.PrefsWriter;
import app.ui.dialog.DeleteConfirmDialog;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.model.AudioListCP;

import java.util.ArrayList;

public final class BlockSongsTask implements DeleteConfirmDialog.ConfirmCallback {
    public final ArrayList songs;

    public BlockSongsTask(ArrayList songs) {
        this.songs = songs;
    }

    @Override
    public void onConfirm() {
        final ArrayList<Song> deletedSongs = this.songs;
        // Read before any list changes, so the check below compares against the song that was
        // current when the user confirmed.
        final Song currentSong = PlaybackQueue.getCurrentSong();
        final ArrayList<Song> allSongs = AudioRepository.songs;
        allSongs.removeAll(deletedSongs);
        final ArrayList<Song> queueSongs = FavoriteAdapter.queue;
        if (queueSongs != null) {
            queueSongs.removeAll(deletedSongs);
        }
        if (allSongs.size() != 0) {
            // Queue cleanup and player events only run when not playing by id; otherwise playback
            // is left untouched here.
            if (!PlaybackQueue.isPlayingById()) {
                PlaybackQueue.removeDeletedSongs();
                boolean isCurrentBlocked = false;
                for (Song deleted : deletedSongs) {
                    if (deleted.equals(currentSong)) {
                        isCurrentBlocked = true;
                        break;
                    }
                }
                // Posts PLAY when the player is playing and CREATE_NOTIFICATION when it is not; if
                // the current song was not blocked, only the color animation is stopped.
                if (isCurrentBlocked) {
                    if (PlaybackController.isPlaying()) {
                        EventBus.getDefault().post(new PlaybackEvent("EventsToPlayer.PLAY"));
                    } else {
                        EventBus.getDefault().post(new PlaybackEvent("EventsToPlayer.CREATE_NOTIFICATION"));
                    }
                } else {
                    EventBus.getDefault().post(new UiEvent("EventsToUI.CEASE_COLOR_ANIMATION"));
                }
            }
        } else {
            PlaybackQueue.queue.clear();
            PlaybackQueue.shuffledQueue.clear();
            PlaybackQueue.currentSong = null;
            AppEvent.post("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER");
            EventBus.getDefault().post(new PlaybackEvent("EventsToPlayer.STOP"));
            EventBus.getDefault().post(new UiEvent("EventsToUI.UPDATE_UI"));
        }
        // Toast dialog
        String debugDeletedNumber = AppUtils.getParentName((Song) deletedSongs.get(0)) + MyApp.getResourceString(R.string.toast_file_blocked);
        UiEvent.showToast(debugDeletedNumber);
        final AudioQueryHandler queryHandler = new AudioQueryHandler(MyApp.instance.getContentResolver());
        for (int i = 0; i < deletedSongs.size(); i++) {
            final Song song = (Song) deletedSongs.get(i);
            // Selects the row by song key, e.g. audio_id=42 for key 42, and sets is_blocked to 1
            // in a separate update per song.
            final String where = PrefsWriter.builderOf("audio_id=").append(song.key).toString();
            if (i == deletedSongs.size() - 1) {
                // Only the last update is started after the listener is attached to the shared
                // handler.
                queryHandler.updateCallback = FileChangeListener.INSTANCE;
            }
            final ContentValues values = new ContentValues();
            values.put("is_blocked", Integer.valueOf(1));
            queryHandler.startUpdate(0, 0, AudioListCP.AUDIO_LIST_URI, values, where, null);
        }
    }
}
