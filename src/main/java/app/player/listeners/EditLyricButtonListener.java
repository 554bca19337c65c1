package app.player.listeners;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.audio.library.Song;
import app.player.util.PlaybackUtils;
import app.playback.PlaybackQueue;
import app.ui.dialog.EditLyricDialog;

public final class EditLyricButtonListener implements View.OnClickListener {
    public final LyricFragment controller;

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.controller;
        Song song = PlaybackQueue.getCurrentSong();
        // With no current song, nothing opens. Otherwise a dialog for that song is passed along
        // under the "edit_lyric" tag, with the fragment's parent fragment manager.
        if (song != null) {
            EditLyricDialog dialog = EditLyricDialog.newInstance(song);
            PlaybackUtils.replaceFragment(fragment.getParentFragmentManager(), "edit_lyric", dialog);
        }
    }

    public EditLyricButtonListener(LyricFragment controller) {
        this.controller = controller;
    }
}
