/*
 * Turns a click on a favorite row into a MenuDialog for that row's song. The holder's adapter
 * position picks the song from the adapter's items, and the adapter's weak fragment reference
 * supplies both the dialog's action listener and the fragment manager that shows it.
 */
package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.artwork.MenuActionListener2;
import app.audio.library.Song;
import app.player.util.PlaybackUtils;
import app.ui.dialog.MenuDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

/* Opens the context menu of the clicked favorite item */

public final class MenuClickListener implements View.OnClickListener
{
	
	public final FavoriteAdapter2.FavoriteViewHolder holder;
	
	
	public MenuClickListener (FavoriteAdapter2.FavoriteViewHolder holder)
	{
		this.holder = holder;
	}
	
	
	@Override public final void onClick (View v)
	{
		// Ignores the click when holder.getAdapterPosition() is not a valid index into the
		// adapter's items.
		if (AppUtils.isValidIndex (holder.adapter.items.size(), holder.getAdapterPosition()))
		{
			Song song = holder.adapter.items.get (holder.getAdapterPosition());
			WeakReference<Fragment> fragmentRef = holder.adapter.fragmentRef;
			
			// Nothing is shown when the weak reference is missing or its fragment has already been
			// cleared, or when the song slot holds null.
			if (v != null && fragmentRef != null && fragmentRef.get() != null && song != null)
			{
				MenuDialog popup = MenuDialog.newInstance (4, song, null, new MenuActionListener2 (song, fragmentRef));
				FragmentManager transaction = fragmentRef.get().getParentFragmentManager();
				Fragment fragment = fragmentRef.get();
				// The dialog is added under the tag "dialog_menu".
				PlaybackUtils.replaceFragment (transaction, "dialog_menu", popup);
			}
		}
	}
	
}
