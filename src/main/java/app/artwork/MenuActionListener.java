/*
 * Handles the folder menu of a track. It first loads the tracks of the track's folder, sorted
 * through PlaybackUtils with code 102. The chosen action is applied to that list: play, enqueue,
 * favorite, add to a playlist, share or block. The dialog actions open through the host fragment's
 * parent manager.
 */
package app.artwork;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import org.greenrobot.eventbus.EventBus;
import android.view.View;
import android.widget.Toast;

import app.audio.library.Song;
import app.common.PrefsWriter;
import app.favorite.FavoriteAdapter;
import app.playback.PlaybackQueue;
import app.player.util.PlaybackUtils;
import app.ui.dialog.AddToPlaylistDialog;
import app.ui.dialog.DeleteConfirmDialog;
import app.ui.dialog.MenuDialog;
import app.ui.handler.AnimatedDialogFragment;

import com.peldero.frannyplayer.R;

import java.util.ArrayList;

public final class MenuActionListener implements MenuDialog.Listener {
    public final Song track;
    public final View view;
    public final Fragment fragment;

    public MenuActionListener(Song track, View view, Fragment fragment) {
        this.track = track;
        this.view = view;
        this.fragment = fragment;
    }

    @Override
    public final void onSelect(int menuId, int action) {
        final Song track = this.track;
        final View view = this.view;
        final Fragment fragment = this.fragment;
        // menu 16 shifts its actions by two
        if (menuId == 16) {
            // Example: the first row of menu 16 arrives as action 0 and runs case 2, adding the
            // folder to the queue.
            action += 2;
        }
        // tracks of the track's folder
        ArrayList<Song> relatedTracks = PlaybackUtils.getSortedRelatedTracks(track, 102);
        // An empty folder list ends every action, including block, before any dialog opens.
        if (relatedTracks.size() == 0) return;

        // The parent directory's own name is used as the queue title and in the toast and dialog
        // texts.
        String folderName = AppUtils.getFileName(AppUtils.getParentDir(track));
        AnimatedDialogFragment dialog = null;
        String tag = "";
        switch (action) {
            case 0: // Play all folder tracks
                PlaybackQueue.setSource(relatedTracks, folderName, PlaybackQueue.folderTitle, false);
                // Shuffle is forced off so that getSongAt(0) starts playback with the folder's
                // first sorted track.
                if (PlaybackQueue.shuffled)
                    PlaybackQueue.toggleShuffle();
                PlaybackQueue.setCurrentSong(PlaybackQueue.getSongAt(0));
                PrefsWriter.postEvent("EventsToPlayer.PLAY", EventBus.getDefault());
                break;
            case 1: // play folder tracks
                PlaybackUtils.playTrackList(relatedTracks, folderName, PlaybackQueue.folderTitle);
                break;
            case 2: // add folder tracks to queue
                PlaybackQueue.enqueueAll(relatedTracks, folderName);
                break;
            case 3: // add folder tracks to favorite
                ArrayList<Song> songsToAdd = new ArrayList<>();
                for (Song s : relatedTracks) {
                    // Only tracks whose checked flag is false are added.
                    if (!s.checked)
                        songsToAdd.add(s);
                }
                FavoriteAdapter.addAllFavorites(songsToAdd);
                // show toast for favorite anyway
                Toast.makeText(view.getContext().getApplicationContext(), PrefsWriter.builderOf(folderName).append(fragment.getString(R.string.snack_bar_all_added_to_favorite)).toString(), Toast.LENGTH_LONG).show();
                break;
            case 4: // add folder tracks to a playlist
                FragmentManager addToPlaylistTransaction = fragment.getParentFragmentManager();
                // The playlist dialog receives the single track with mode "folder", not the folder
                // list.
                dialog = AddToPlaylistDialog.newInstance(track, "folder");
                tag = "add_to_playlist_dialog";
                PlaybackUtils.replaceFragment(addToPlaylistTransaction, tag, dialog);
                break;
            case 5: // share folder tracks
                PlaybackUtils.shareTracks(fragment.getActivity(), relatedTracks, folderName);
                break;
            case 6: { // block folder tracks
                // Blocking opens nothing when getContext() returns null.
                if (fragment.getContext() == null) break;
                // Dialog kind 102 shows the folder name. On confirm, BlockSongsTask receives all
                // the folder tracks.
                dialog = DeleteConfirmDialog.newInstance(102, folderName);
                ((DeleteConfirmDialog) dialog).listener = new BlockSongsTask(relatedTracks);
                FragmentManager deleteTransaction = fragment.getParentFragmentManager();
                tag = "dialog_msg";
                PlaybackUtils.replaceFragment(deleteTransaction, tag, dialog);
                break;
            }
        }
    }

}
