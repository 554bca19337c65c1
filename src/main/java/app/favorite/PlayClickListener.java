/*
 * Starts shuffled playback of a playlist screen's songs. The adapter's list becomes the queue
 * source under the playlist title and id, shuffle is turned on if it is off, and the first queue
 * entry is made current before PLAY is posted.
 */
package app.favorite;

import android.view.View;

import app.event.PlaybackEvent;
import app.playback.PlaybackQueue;

public final class PlayClickListener implements View.OnClickListener {
    public final PlaylistFragment fragment;

    public PlayClickListener(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        final PlaylistFragment fragment = this.fragment;
        if (fragment.adapter != null && fragment.playList != null) {
            PlaybackQueue.setSourceWithId(fragment.adapter.songs, fragment.playList.title, fragment.playList.id, false);
            if (!PlaybackQueue.shuffled) {
                PlaybackQueue.toggleShuffle();
            }
            PlaybackQueue.setCurrentSong(PlaybackQueue.getSongAt(0));
            PlaybackEvent.post("EventsToPlayer.PLAY");
        }
    }
}
