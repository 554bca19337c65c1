/*
 * Confirm callback for the delete dialog opened from a duplicates row: on confirm it deletes the
 * song through PlaybackUtils.deleteTrack. TrackMenuClickListener2 attaches it only below SDK 29.
 */
package app.favorite;

import app.audio.library.Song;
import app.ui.dialog.DeleteConfirmDialog;
import androidx.fragment.app.Fragment;
import app.player.util.PlaybackUtils;

public final class ConfirmActionCallback implements DeleteConfirmDialog.ConfirmCallback {
    public final DuplicateAdapter.DuplicateViewHolder holder;
    public final Song track;

    @Override
    public final void onConfirm() {
        DuplicateAdapter.DuplicateViewHolder duplicateViewHolder = this.holder;
        Song song = this.track;
        Fragment fragment = duplicateViewHolder.adapter.fragmentRef.get();
        // Deletes the song captured when the dialog opened, so a list change while the dialog is
        // up does not change the target.
        PlaybackUtils.deleteTrack(song);
    }

    public ConfirmActionCallback(DuplicateAdapter.DuplicateViewHolder duplicateViewHolder, Song song) {
        this.holder = duplicateViewHolder;
        this.track = song;
    }
}
