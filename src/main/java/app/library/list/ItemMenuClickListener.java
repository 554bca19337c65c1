/*
 * Opens the item menu for a playlist row. It looks up the tapped playlist from the adapter's
 * shared list and checks that the position and fragment are still valid. It then shows a
 * MenuDialog whose type depends on the playlist id, and hands the dialog a MenuActionListener that
 * carries the chosen options.
 */
package app.library.list;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.Album;
import app.player.util.PlaybackUtils;
import app.ui.dialog.MenuDialog;

import androidx.fragment.app.Fragment;

public final class ItemMenuClickListener implements View.OnClickListener {

    public final PlaylistAdapter.ViewHolder holder;

	@Override
	public final void onClick(View v) {
        
        PlaylistAdapter.ViewHolder holder = this.holder;
        int position = holder.getAdapterPosition();
        
        // Mencegah indeks arraylist diluar batas
        if (!AppUtils.isValidIndex(PlaylistAdapter.playlists.size(), position)) return;
        
        // The adapter holds its fragment weakly; with no reference there is no fragment manager to
        // show the dialog with.
        if (holder.adapter.fragmentRef == null) return;
        
		Album list = PlaylistAdapter.playlists.get(position);
        Fragment fragment = holder.adapter.fragmentRef.get();
        
		// Only the first three rows set showRename, which later makes the rename action open
		// playlist settings instead of the name dialog.
		boolean showRename = position < 3;
        int menuType;
        
		if (v != null && fragment != null && list != null) {
            
            // Sesuaikan dialog menu berdasarkan tipe playlist
			if (list.id == -1000L) {
				menuType = 6;
			} else if (list.id == -2000L) {
				menuType = 7;
			} else if (list.id == -3000L) {
				menuType = 8;
			} else {
				menuType = 5;
			}

			MenuDialog dialog = MenuDialog.newInstance(menuType, list.firstSong(), list.title, 
                    new MenuActionListener(holder.adapter, list, fragment, showRename));
                    
			PlaybackUtils.replaceFragment(fragment.getParentFragmentManager(), "dialog_menu", dialog);
        }
	}

    public ItemMenuClickListener(PlaylistAdapter.ViewHolder holder) {
        this.holder = holder;
    }
}
