/*
 * Confirm callback for a delete dialog: it holds a weak reference and the chosen track, and
 * deletes that track through PlaybackUtils once the user confirms.
 */
package app.artwork;

import androidx.fragment.app.Fragment;
import app.audio.library.Song;
import app.player.util.PlaybackUtils;
import app.ui.dialog.DeleteConfirmDialog;

import java.lang.ref.WeakReference;

public final class DeferredLoadCallback implements DeleteConfirmDialog.ConfirmCallback {

    /**
     * Held weakly so that this callback does not keep the referenced fragment alive while the
     * dialog is open.
     */
    public final WeakReference viewRef;
    public final Song track;

    public DeferredLoadCallback(WeakReference viewRef, Song track) {
        this.viewRef = viewRef;
        this.track = track;
    }

    @Override
    public final void onConfirm() {
        WeakReference viewRef = this.viewRef;
        Song track = this.track;
        Fragment activity = (Fragment) viewRef.get();
        PlaybackUtils.deleteTrack(track);
    }
}
