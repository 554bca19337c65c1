/*
 * Toggles the favorite state of the song behind a SongAdapter row when the row is clicked, then
 * redraws that whole adapter.
 */
package app.library.list;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.favorite.FavoriteAdapter;

import java.util.ArrayList;

public final class AlbumClickListener implements View.OnClickListener {

    public final SongAdapter.SongViewHolder holder;

    public AlbumClickListener(SongAdapter.SongViewHolder holder){

        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {

        SongAdapter.SongViewHolder clickHolder = holder;

        ArrayList<Song> songs = AudioRepository.songs;

        // getAdapterPosition can be NO_POSITION (-1) while an update is pending, so the index is
        // checked first. The position indexes AudioRepository.songs directly.
        if (!AppUtils.isValidIndex(songs.size(), clickHolder.getAdapterPosition()))
            return;

        Song song = songs.get(clickHolder.getAdapterPosition());

        // song.checked decides the direction: an unchecked song is added, a checked one removed.
        if (!song.checked) {

            FavoriteAdapter.addFavoriteOnce(song);

        } else FavoriteAdapter.unfavoriteAndNotify(song);

        clickHolder.outer.notifyDataSetChanged();
    }

}
