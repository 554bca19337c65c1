/*
 * Captures an adapter, song, fragment and list position when built and, on click, passes them with
 * the clicked view to FavoriteAdapter.onUndoDeleteClick, so the handler gets the position captured
 * at construction.
 */
package app.favorite;

import android.view.View;

import app.audio.library.Song;

public final class UndoDeleteClickListener implements View.OnClickListener {
    public final FavoriteAdapter adapter;
    public final Song song;
    public final FavoriteFragment fragment;
    public final int position;

    @Override
    public final void onClick(View view) {
        FavoriteAdapter.onUndoDeleteClick(this.adapter, this.song, this.fragment, this.position, view);
    }

    public UndoDeleteClickListener(FavoriteAdapter adapter, Song song, FavoriteFragment fragment, int position) {
        this.adapter = adapter;
        this.song = song;
        this.fragment = fragment;
        this.position = position;
    }
}
