/*
 * Runs after a queue row is swiped away and settles playback. An emptied queue stops playback if
 * it is running, clears the current song and resets the source to the full song library; a removed
 * current song is replaced by the song now at its index. The notification and UI are refreshed in
 * every case.
 */
package app.ui.listeners2;

import app.audio.library.AudioRepository;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.library.list.SongAdapter;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;

import app.common.PrefsWriter;

import org.greenrobot.eventbus.EventBus;

public final class PlaybackToggleTask implements Runnable {
    public final NowPlayingAdapter nowPlayingAdapter;
    public final int position;
    public final boolean shouldPlay;

    public PlaybackToggleTask(NowPlayingAdapter nowPlayingAdapter, boolean shouldPlay, int position) {
        this.nowPlayingAdapter = nowPlayingAdapter;
        this.shouldPlay = shouldPlay;
        this.position = position;
    }

    @Override
    public final void run() {
        if (PlaybackQueue.queueSize() == 0) {
            if (PlaybackController.isPlaying()) {
                PrefsWriter.postEvent("EventsToPlayer.STOP", EventBus.getDefault());
            }
            PlaybackQueue.setCurrentSong(null);
            PlaybackQueue.setSource(AudioRepository.songs, SongAdapter.allListTitle, PlaybackQueue.allListTitle, true);
            PlaybackEvent.post("EventsToPlayer.CREATE_NOTIFICATION");
        } else if (this.shouldPlay) {
            // Example: removing index 2 of 5 leaves 4 songs and picks the new index 2; removing
            // index 4 of 5 leaves size 4, so the position equals the size and wraps to 0.
            PlaybackQueue.setCurrentSong(PlaybackQueue.getSongAt(this.position == PlaybackQueue.queueSize() ? 0 : this.position));
            // The new song starts playing only if the player was already playing; otherwise only
            // the notification is rebuilt.
            PlaybackEvent.post(PlaybackController.isPlaying() ? "EventsToPlayer.PLAY" : "EventsToPlayer.CREATE_NOTIFICATION");
        }
        PlaybackEvent.post("EventsToPlayer.UPDATE_NOTIFICATION");
        UiEvent.post("EventsToUI.UPDATE_UI");
    }
}
