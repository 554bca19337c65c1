/*
 * Plays a track tapped in the search results within the whole library. The queue source is the
 * full AudioRepository song list, not the search hits. The tapped song is made current, a list
 * refresh is scheduled, and a PLAY event is sent.
 */
package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.common.PrefsWriter;
import app.library.list.SongAdapter;
import app.playback.PlaybackQueue;
import org.greenrobot.eventbus.EventBus;

public final class ItemPlayClickListener implements View.OnClickListener {
    public final SearchFragment.SearchAdapter.TrackViewHolder holder;

    public ItemPlayClickListener(SearchFragment.SearchAdapter.TrackViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        final SearchFragment.SearchAdapter.TrackViewHolder holder = this.holder;
        // The index from holder.getAdapterPosition() is checked against the track list before it is read.
        if (holder.adapter.tracks != null
                && AppUtils.isValidIndex(holder.adapter.tracks.size(), holder.getAdapterPosition())) {
            Song song = holder.adapter.tracks.get(holder.getAdapterPosition());
            PlaybackQueue.setSource(AudioRepository.songs, SongAdapter.allListTitle, PlaybackQueue.allListTitle, false);
            PlaybackQueue.setCurrentSong(song);
            // The refresh is posted 200 ms ahead, so it runs only after this handler has finished,
            // including the PLAY post below.
            view.postDelayed(new RefreshRunnable(holder.adapter), 200L);
            PrefsWriter.postEvent("EventsToPlayer.PLAY", EventBus.getDefault());
        }
    }
}
