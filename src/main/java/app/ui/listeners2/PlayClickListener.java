/*
 * Plays the tapped queue row: unless AppUtils flags the tap as a rapid click, the row's song
 * becomes current and a play event is posted to the player.
 */
package app.ui.listeners2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.artwork.AppUtils;
import app.event.PlaybackEvent;
import app.playback.PlaybackQueue;

public final class PlayClickListener implements View.OnClickListener {
    public final NowPlayingAdapter.NowPlayingViewHolder holder;

    public PlayClickListener(NowPlayingAdapter.NowPlayingViewHolder nowPlayingViewHolder) {
        this.holder = nowPlayingViewHolder;
    }

    @Override
    public final void onClick(View view) {
        RecyclerView.ViewHolder viewHolder = this.holder;
        // Taps flagged as rapid are dropped with no effect at all.
        if (!AppUtils.isRapidClick()) {
            // The current song is set before PLAY is posted, so the player reads the new song when
            // it handles the event.
            PlaybackQueue.setCurrentSong(PlaybackQueue.getSongAt(viewHolder.getAdapterPosition()));
            PlaybackEvent.post("EventsToPlayer.PLAY");
        }
    }
}
