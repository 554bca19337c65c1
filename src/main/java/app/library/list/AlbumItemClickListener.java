/*
 * Starts playback from a clicked song row. The whole shared song list becomes the playback source,
 * the song at the row's position becomes current, and then a PLAY event is posted to the player.
 * The adapter position is used directly as an index into AudioRepository.songs.
 */
package app.library.list;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.event.PlaybackEvent;
import app.playback.PlaybackQueue;

import java.util.ArrayList;

public final class AlbumItemClickListener implements View.OnClickListener {
    public final SongAdapter.SongViewHolder holder;

    public AlbumItemClickListener(SongAdapter.SongViewHolder holder) {
        this.holder = holder;
    }

    public final void onClick(View v) {
        SongAdapter.SongViewHolder songViewHolder = this.holder;
        ArrayList songs = AudioRepository.songs;

        // getAdapterPosition returns -1 for a row that is being removed, and the range check
        // rejects it, so such a click does nothing.
        if (AppUtils.isValidIndex(songs.size(), songViewHolder.getAdapterPosition())) {
            Song song = (Song) songs.get(songViewHolder.getAdapterPosition());

            PlaybackQueue.setSource(songs, SongAdapter.allListTitle,
                    PlaybackQueue.allListTitle, false);
            PlaybackQueue.setCurrentSong(song);
            PlaybackEvent.post("EventsToPlayer.PLAY");
        }
    }
}
