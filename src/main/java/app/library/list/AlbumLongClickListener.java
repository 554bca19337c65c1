/*
 * Opens the track options for the song behind a SongAdapter row on a long press, passing the
 * adapter's weak fragment reference.
 */
package app.library.list;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.player.util.PlaybackUtils;

import java.util.ArrayList;

public final class AlbumLongClickListener implements View.OnLongClickListener {

    public final SongAdapter.SongViewHolder holder;

    public AlbumLongClickListener(SongAdapter.SongViewHolder holder){

        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {

        SongAdapter.SongViewHolder clickHolder = holder;

        ArrayList<Song> songs = AudioRepository.songs;

        if (!AppUtils.isValidIndex(songs.size(), clickHolder.getAdapterPosition()))
            return true;

        // Like the click listener, this reads AudioRepository.songs by adapter position.
        Song song = songs.get(clickHolder.getAdapterPosition());
        PlaybackUtils.showTrackOptionsWeak(view, clickHolder.outer.fragmentRef, song);

        // True is also returned for a stale position, so the long press is always consumed and no
        // click follows it.
        return true;
    }
}
