/*
 * Handles a menu choice for one song. Item 0 adds it to the playback queue; 1 and 2 open the tag
 * or lyric editor dialog through the host fragment's parent fragment manager; 3 shares the song
 * from the host's activity. Any other id does nothing.
 */
package app.artwork;

import androidx.fragment.app.Fragment;
import app.audio.library.Song;
import app.playback.PlaybackQueue;
import app.player.util.PlaybackUtils;
import app.ui.dialog.EditLyricDialog;
import app.ui.dialog.EditTagDialog;
import app.ui.dialog.MenuDialog;

import java.lang.ref.WeakReference;

public final class MenuActionListener2 implements MenuDialog.Listener {
    public final Song song;
    public final WeakReference activityRef;

    public MenuActionListener2(Song song, WeakReference hostRef) {
        this.song = song;
        this.activityRef = hostRef;
    }

    @Override
    public void onSelect(int position, int itemId) {
        // Item 0 enqueues the song and needs no host. Items 1 to 3 dereference the host, so they
        // are ignored once it no longer exists.
        if (itemId != 0) {
            // The weak reference must hold a Fragment; any other referent fails this cast.
            Fragment host = (Fragment) activityRef.get();
            if (host == null) {
                return;
            }
            if (itemId == 1) {
                PlaybackUtils.replaceFragment(host.getParentFragmentManager(), "edit_tag", EditTagDialog.newInstance(song));
            } else if (itemId == 2) {
                PlaybackUtils.replaceFragment(host.getParentFragmentManager(), "edit_lyric", EditLyricDialog.newInstance(song));
            } else if (itemId == 3) {
                PlaybackUtils.shareTrack(host.getActivity(), song);
            }
        } else {
            PlaybackQueue.enqueue(song);
        }
    }
}
