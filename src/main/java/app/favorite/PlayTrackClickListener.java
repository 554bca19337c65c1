/*
 * Plays a song from the duplicates list in the context of the whole library. The queue source
 * becomes AudioRepository.songs under the all-songs titles, the tapped song is made current, and a
 * PLAY event is posted.
 */
package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.event.PlaybackEvent;
import app.library.list.SongAdapter;
import app.playback.PlaybackQueue;

public final class PlayTrackClickListener implements View.OnClickListener {
    public final DuplicateAdapter.DuplicateViewHolder holder;

    @Override
    public final void onClick(View view) {
        DuplicateAdapter.DuplicateViewHolder duplicateViewHolder = this.holder;
        // The static list must exist and the holder's current position must be a valid index into
        // it; otherwise the tap is ignored.
        if (DuplicateAdapter.items != null && AppUtils.isValidIndex(DuplicateAdapter.items.size(), duplicateViewHolder.getAdapterPosition())) {
            Song song = DuplicateAdapter.items.get(duplicateViewHolder.getAdapterPosition());
            // The source is switched first, then the song is chosen, and PLAY is posted last, so
            // the player is told to play only once both are set.
            PlaybackQueue.setSource(AudioRepository.songs, SongAdapter.allListTitle, PlaybackQueue.allListTitle, false);
            PlaybackQueue.setCurrentSong(song);
            PlaybackEvent.post("EventsToPlayer.PLAY");
        }
    }

    public PlayTrackClickListener(DuplicateAdapter.DuplicateViewHolder duplicateViewHolder) {
        this.holder = duplicateViewHolder;
    }
}
