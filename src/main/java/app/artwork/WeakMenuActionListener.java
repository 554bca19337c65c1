/*
 * Handles the menu of a single track while holding the host fragment only weakly. Action 0 queues
 * the track. Actions 1 to 5 open the playlist, tag, lyric, share or block flows through the host.
 * Action 6 deletes the track, either directly or through a confirm dialog depending on the API
 * level. Blocking and pre-29 deletion do their work in the callbacks attached to the
 * DeleteConfirmDialog.
 */
package app.artwork;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.os.Build;

import app.audio.library.Song;
import app.playback.PlaybackQueue;
import app.player.util.PlaybackUtils;
import app.ui.dialog.AddToPlaylistDialog;
import app.ui.dialog.DeleteConfirmDialog;
import app.ui.dialog.EditLyricDialog;
import app.ui.dialog.EditTagDialog;
import app.ui.dialog.MenuDialog;

import com.peldero.frannyplayer.activities.MainActivity;

import java.lang.ref.WeakReference;

public final class WeakMenuActionListener implements MenuDialog.Listener {
    public final Song track;
    /**
     * Raw reference whose referent is cast to Fragment in every action that uses it, so it must
     * refer to a Fragment.
     */
    public final WeakReference fragmentRef;

    public WeakMenuActionListener(Song track, WeakReference fragmentRef) {
        this.track = track;
        this.fragmentRef = fragmentRef;
    }

    @Override
    public final void onSelect(int menuId, int action) {
        // menuId is not used here; action numbers are taken as given. Every action but 0
        // dereferences the host, so they are ignored once it no longer exists.
        if (action != 0 && fragmentRef.get() == null) {
            return;
        }
        switch (action) {
            case 0:
                // Queuing needs no host and so still works after the fragment is gone.
                PlaybackQueue.enqueue(track);
                break;

            case 1:
                // Each dialog is shown through PlaybackUtils.replaceFragment in the host's parent
                // manager under a fixed tag.
                FragmentManager playlistManager = ((Fragment) fragmentRef.get()).getParentFragmentManager();
                AppCompatDialogFragment dialog2 = AddToPlaylistDialog.newInstance(track, "track");
                String tag = "add_to_playlist_dialog";
                PlaybackUtils.replaceFragment(playlistManager, tag, dialog2);
                break;

            case 2:
                AppCompatDialogFragment dialog = EditTagDialog.newInstance(track);
                FragmentManager fragmentManager1 = ((Fragment) fragmentRef.get()).getParentFragmentManager();
                tag = "edit_tag";
                PlaybackUtils.replaceFragment(fragmentManager1, tag, dialog);
                break;

            case 3:
                AppCompatDialogFragment dialog1 = EditLyricDialog.newInstance(track);
                FragmentManager fragmentManager = ((Fragment) fragmentRef.get()).getParentFragmentManager();
                tag = "edit_lyric";
                PlaybackUtils.replaceFragment(fragmentManager, tag, dialog1);
                break;

            case 4: {
                FragmentActivity activity = ((Fragment) fragmentRef.get()).getActivity();
                PlaybackUtils.shareTrack(activity, track);
                break;
            }

            case 5: {
                // Dialog kind 100 shows the track title. BlockFileCallback removes and persists
                // the block only on confirm.
                DeleteConfirmDialog dialog3 = DeleteConfirmDialog.newInstance(100, track.title);
                dialog3.listener = new BlockFileCallback(track);
                FragmentManager fragmentManager2 = ((Fragment) fragmentRef.get()).getParentFragmentManager();
                tag = "dialog_msg";
                PlaybackUtils.replaceFragment(fragmentManager2, tag, dialog3);
                break;
            }
            case 6: {
                // From API 29 the track goes straight to MainActivity.deleteTrack with no dialog,
                // and nothing happens if the host is another activity. Below 29 a kind 101 dialog
                // runs DeferredLoadCallback on confirm.
                if (Build.VERSION.SDK_INT >= 29) {
                    FragmentActivity activity = ((Fragment) fragmentRef.get()).getActivity();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).deleteTrack(track);
                    }
                } else {
                    DeleteConfirmDialog dialog3 = DeleteConfirmDialog.newInstance(101, track.title);
                    // The callback receives the same weak reference, so the dialog does not keep
                    // the host alive.
                    dialog3.listener = new DeferredLoadCallback(fragmentRef, track);
                    FragmentManager fragmentManager3 = ((Fragment) fragmentRef.get()).getParentFragmentManager();
                    String tag1 = "dialog_msg";
                    PlaybackUtils.replaceFragment(fragmentManager3, tag1, dialog3);
                }
                break;
            }
        }
    }

}
