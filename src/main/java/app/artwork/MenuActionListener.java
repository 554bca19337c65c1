package app.artwork;

import android.view.View;
import android.widget.Toast;

import app.audio.library.Song;
import app.favorite.FavoriteAdapter;
import app.playback.PlaybackQueue;
import app.player.util.PlaybackUtils;
import app.ui.dialog.AddToPlaylistDialog;
import app.ui.dialog.DeleteConfirmDialog;
import app.ui.dialog.MenuDialog;
import app.ui.handler.AnimatedDialogFragment;

import com.peldero.frannyplayer.R;

import java.util.ArrayList;

/**
 * Folder actions for one track: except for the playlist dialog, every action works on the tracks
 * found with the track's folder, not on the track alone.
 */
public final class MenuActionListener implements MenuDialog.Listener {
    public final Song track;
    public final View view;
    public final b.l.c.m fragment;

    public MenuActionListener(Song track, View view, b.l.c.m fragment) {
        this.track = track;
        this.view = view;
        this.fragment = fragment;
    }

    @Override
    public final void onMenuAction(int menuId, int action) {
        final Song track = this.track;
        final View view = this.view;
        final b.l.c.m fragment = this.fragment;
        // menu 16 shifts its actions by two
        if (menuId == 16) {
            // For example, action 0 from menu 16 runs case 2 (queue) and action 4 runs case 6
            // (block).
            action += 2;
        }
        // tracks of the track's folder
        ArrayList<Song> relatedTracks = PlaybackUtils.getSortedRelatedTracks(track, 102);
        // With no folder tracks, no action runs at all, not even the playlist dialog, which only
        // needs the track.
        if (relatedTracks.size() == 0) return;

        String folderName = Constants.getFileName(Constants.getParentDir(track));
        AnimatedDialogFragment dialog = null;
        String tag = "";
        switch (action) {
            case 0: // Play all folder tracks
                PlaybackQueue.setSource(relatedTracks, folderName, PlaybackQueue.currentQueue, false);
                // Shuffle is switched off before index 0 is read, so playback starts from the
                // first entry of the unshuffled queue.
                if (PlaybackQueue.shuffled)
                    PlaybackQueue.toggleShuffle();
                PlaybackQueue.setCurrentSong(PlaybackQueue.getSongAt(0));
                c.a.a.a.a_2.j("EventsToPlayer.PLAY", e.a.a.c_2.b());
                break;
            case 1: // play folder tracks
                PlaybackUtils.playTrackList(relatedTracks, folderName, PlaybackQueue.currentQueue);
                break;
            case 2: // add folder tracks to queue
                PlaybackQueue.enqueueSongs(relatedTracks, folderName);
                break;
            case 3: // add folder tracks to favorite
                ArrayList<Song> songsToAdd = new ArrayList<>();
                // Tracks whose checked flag is already set are left out; the list passed on may be
                // empty.
                for (Song s : relatedTracks) {
                    if (!s.checked)
                        songsToAdd.add(s);
                }
                FavoriteAdapter.addAllFavorites(songsToAdd);
                // show toast for favorite anyway
                Toast.makeText(view.getContext().getApplicationContext(), c.a.a.a.a_2.d(folderName).append(fragment.F(R.string.snack_bar_all_added_to_favorite)).toString(), Toast.LENGTH_LONG).show();
                break;
            case 4: // add folder tracks to a playlist
                b.l.c.c0 addToPlaylistTransaction = fragment.w();
                dialog = AddToPlaylistDialog.newInstance(track, "folder");
                tag = "add_to_playlist_dialog";
                PlaybackUtils.replaceFragment(addToPlaylistTransaction, tag, dialog);
                break;
            case 5: // share folder tracks
                PlaybackUtils.shareTracks(fragment.k(), relatedTracks, folderName);
                break;
            case 6: { // block folder tracks
                // Blocking opens nothing when n() returns null.
                if (fragment.n() == null) break;
                dialog = DeleteConfirmDialog.newInstance(102, folderName);
                ((DeleteConfirmDialog) dialog).callback = new BlockSongsTask(relatedTracks);
                b.l.c.c0 deleteTransaction = fragment.w();
                tag = "dialog_msg";
                PlaybackUtils.replaceFragment(deleteTransaction, tag, dialog);
                break;
            }
        }
    }

}
