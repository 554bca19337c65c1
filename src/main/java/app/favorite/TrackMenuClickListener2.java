/*
 * Deletes the song of a tapped duplicates row. From SDK 29, MainActivity.deleteTrack takes the
 * song directly. Below 29, a DeleteConfirmDialog with code 101 and the song's title is shown under
 * "dialog_msg", and its ConfirmActionCallback deletes the song once the user confirms.
 */
package app.favorite;

import android.os.Build;
import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.ui.dialog.DeleteConfirmDialog;
import app.player.util.PlaybackUtils;

import androidx.fragment.app.FragmentActivity;

import com.peldero.frannyplayer.activities.MainActivity;

public final class TrackMenuClickListener2 implements View.OnClickListener {
    public final DuplicateAdapter.DuplicateViewHolder holder;

    @Override
    public final void onClick(View view) {
        DuplicateAdapter.DuplicateViewHolder duplicateViewHolder = this.holder;
        // The adapter's fragment must still be alive, because both branches reach through it, to
        // its activity or to its fragment manager.
        if (duplicateViewHolder.adapter.fragmentRef != null && duplicateViewHolder.adapter.fragmentRef.get() != null) {
            // The holder's current adapter position must be a valid index into the static items
            // list.
            if (AppUtils.isValidIndex(DuplicateAdapter.items.size(), duplicateViewHolder.getAdapterPosition())) {
                final Song song = DuplicateAdapter.items.get(duplicateViewHolder.getAdapterPosition());
                // From SDK 29 no confirm dialog is built here; if the activity is not
                // MainActivity, the tap does nothing.
                if (Build.VERSION.SDK_INT >= 29) {
                    FragmentActivity activity = duplicateViewHolder.adapter.fragmentRef.get().getActivity();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).deleteTrack(song);
                        return;
                    }
                    return;
                }
                DeleteConfirmDialog newInstance = DeleteConfirmDialog.newInstance(101, song.title);
                // The callback is attached before the dialog is shown, and it captures the song
                // chosen at tap time.
                newInstance.listener = new ConfirmActionCallback(duplicateViewHolder, song);
                PlaybackUtils.replaceFragment(duplicateViewHolder.adapter.fragmentRef.get().getParentFragmentManager(), "dialog_msg", newInstance);
            }
        }
    }

    public TrackMenuClickListener2(DuplicateAdapter.DuplicateViewHolder duplicateViewHolder) {
        this.holder = duplicateViewHolder;
    }
}
