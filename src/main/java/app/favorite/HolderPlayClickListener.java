/*
 * Plays the tapped playlist row. The adapter's whole song list becomes the queue source under the
 * playlist's title and id, the tapped song is made current, and a PLAY event goes on the default
 * EventBus.
 */
package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.Song;
import app.common.PrefsWriter;
import app.playback.PlaybackQueue;
import org.greenrobot.eventbus.EventBus;

public final class HolderPlayClickListener implements View.OnClickListener {
    public final PlaylistFragment.PlaylistAdapter.SongViewHolder holder;

    public HolderPlayClickListener(PlaylistFragment.PlaylistAdapter.SongViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        PlaylistFragment.PlaylistAdapter.SongViewHolder holder = this.holder;
        // Rapid repeat taps and stale positions are both dropped before the queue is touched.
        if (!AppUtils.isRapidClick() && AppUtils.isValidIndex(holder.adapter.songs.size(), holder.getAdapterPosition())) {
            Song song = holder.adapter.songs.get(holder.getAdapterPosition());
            PlaybackQueue.setSourceWithId(holder.adapter.songs, holder.adapter.playList.title, holder.adapter.playList.id, false);
            PlaybackQueue.setCurrentSong(song);
            PrefsWriter.postEvent("EventsToPlayer.PLAY", EventBus.getDefault());
        }
    }
}
