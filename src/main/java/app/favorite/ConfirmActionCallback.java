package app.favorite;

import app.audio.library.Song;
import app.ui.dialog.DeleteConfirmDialog;
import app.player.util.a_2;

public final class ConfirmActionCallback implements DeleteConfirmDialog.ConfirmCallback {
    public final DuplicateAdapter.DuplicateViewHolder holder;
    public final Song track;

    @Override
    public final void onConfirm() {
        DuplicateAdapter.DuplicateViewHolder duplicateViewHolder = this.holder;
        Song song = this.track;
        b.l.c.m fragment = duplicateViewHolder.adapter.fragmentRef.get();
        // Runs only after the dialog is confirmed, using the song captured when the dialog was
        // opened.
        a_2.d(song);
    }

    public ConfirmActionCallback(DuplicateAdapter.DuplicateViewHolder duplicateViewHolder, Song song) {
        this.holder = duplicateViewHolder;
        this.track = song;
    }
}
