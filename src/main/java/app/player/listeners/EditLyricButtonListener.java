package app.player.listeners;

import android.view.View;

import app.audio.library.Song;
import app.playback.PlaybackQueue;
import app.ui.dialog.EditLyricDialog;

public final class EditLyricButtonListener implements View.OnClickListener {
    public final LyricFragment controller;

    @Override
    public final void onClick(View view) {
        b.l.c.m fragment = this.controller;
        Song song = PlaybackQueue.getCurrentSong();
        // With no current song, nothing opens. Otherwise a dialog for that song is passed along
        // under the "edit_lyric" tag, with fragment.w().
        if (song != null) {
            EditLyricDialog dialog = EditLyricDialog.newInstance(song);
            b.r.a_2.s(fragment.w(), "edit_lyric", dialog);
        }
    }

    public EditLyricButtonListener(LyricFragment controller) {
        this.controller = controller;
    }
}
