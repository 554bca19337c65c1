package app.artwork;

import app.audio.library.Song;
import app.playback.PlaybackQueue;
import app.ui.dialog.EditLyricDialog;
import app.ui.dialog.EditTagDialog;
import app.ui.dialog.MenuDialog;

import java.lang.ref.WeakReference;

/**
 * Handles the song context menu. The host is held weakly so the dialog listener does not keep the
 * activity alive.
 */
public final class MenuActionListener2 implements MenuDialog.Listener {
    public final Song song;
    public final WeakReference activityRef;

    public MenuActionListener2(Song song, WeakReference hostRef) {
        this.song = song;
        this.activityRef = hostRef;
    }

    @Override
    public void onSelect(int position, int itemId) {
        Song song = this.song;
        WeakReference activityRef = this.activityRef;
        // Item 0 enqueues the song and needs no host. Items 1 to 3 dereference the host, so it
        // must still exist when they are selected.
        if (itemId != 0) {
            if (itemId == 1) {
                b.r.a_2.s(((b.l.c.m) activityRef.get()).w(), "edit_tag", EditTagDialog.newInstance(song));
            } else if (itemId == 2) {
                b.r.a_2.s(((b.l.c.m) activityRef.get()).w(), "edit_lyric", EditLyricDialog.newInstance(song));
            } else if (itemId == 3) {
                b.r.a_2.q(((b.l.c.m) activityRef.get()).k(), song);
            }
        } else {
            PlaybackQueue.enqueueSong(song);
        }
    }
}
