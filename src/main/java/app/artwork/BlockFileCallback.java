/*
 * Blocks one track after the user confirms the block dialog. It removes the track from the library
 * list and the favorites list. If the library is left empty, playback stops; otherwise playback
 * moves off the track when needed. The flag is then stored through an asynchronous
 * content-provider update whose result goes to DataChangeListener. Other components learn of the
 * change only through the EventBus events posted here.
 */
package app.artwork;

import org.greenrobot.eventbus.EventBus;
import android.content.ContentValues;

import app.audio.library.AudioQueryHandler;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.favorite.FavoriteAdapter;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;
import app.ui.dialog.DeleteConfirmDialog;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.model.AudioListCP;

import java.util.ArrayList;

public final class BlockFileCallback implements DeleteConfirmDialog.ConfirmCallback {

    public final Song track;

    public BlockFileCallback(Song track) {
        this.track = track;
    }

    @Override
    public final void onConfirm() {
        Song track = this.track;
        ArrayList<Song> allTracks = AudioRepository.songs;
        ArrayList<Song> favoriteTracks = FavoriteAdapter.queue;
        // The track is removed before the size check, so blocking the only remaining track takes
        // the stop branch rather than the skip branch.
        allTracks.remove(track);
        if (favoriteTracks != null)
            favoriteTracks.remove(track);
        if (allTracks.size() == 0) {
            PlaybackQueue.setCurrentSong(null);
            EventBus.getDefault().post(new PlaybackEvent("EventsToPlayer.STOP"));
            EventBus.getDefault().post(new UiEvent("EventsToUI.UPDATE_UI"));
        } else {
            // Player adjustments happen only when the queue is not playing by id.
            if (!PlaybackQueue.isPlayingById()) {
                // If the blocked track is current, a playing player is told to skip. A paused
                // player instead has its queue advanced and its notification rebuilt. Any other
                // track only stops the colour animation.
                if (track.equals(PlaybackQueue.getCurrentSong())) {
                    if (PlaybackController.isPlaying()) {
                        EventBus.getDefault().post(new PlaybackEvent("EventsToPlayer.SKIP"));
                    } else {
                        PlaybackQueue.nextSong(true);
                        EventBus.getDefault().post(new PlaybackEvent("EventsToPlayer.CREATE_NOTIFICATION"));
                    }
                } else {
                    EventBus.getDefault().post(new UiEvent("EventsToUI.CEASE_COLOR_ANIMATION"));
                }
            }
        }
        PlaybackQueue.removeDeletedSongs();
        UiEvent.showToast(track.title + MyApp.getResourceString(R.string.toast_file_blocked));
        // The update touches only rows whose audio_id equals track.key and sets is_blocked to 1.
        String whereClause = "audio_id=" + track.key;
        ContentValues values = new ContentValues();
        values.put("is_blocked", 1);
        // persist the block flag in the content provider
        AudioQueryHandler handler = new AudioQueryHandler(MyApp.instance.
             getContentResolver());
        // DataChangeListener.instance receives the completion of the update started below.
        handler.updateCallback = DataChangeListener.instance;
        android.net.Uri uri = AudioListCP.AUDIO_LIST_URI;
        handler.startUpdate(0, 0, uri, values, whereClause, null);
    }
}
