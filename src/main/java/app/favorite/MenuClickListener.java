package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.artwork.MenuActionListener2;
import app.audio.library.Song;
import app.ui.dialog.MenuDialog;

import b.l.c.c0;
import b.l.c.m;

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
		// Ignores the click when holder.e() is not a valid index into the adapter's items.
		if (AppUtils.isValidIndex (holder.adapter.items.size(), holder.e()))
		{
			Song song = holder.adapter.items.get (holder.e());
			WeakReference<m> fragmentRef = holder.adapter.fragmentRef;
			
			// The fragment is held weakly. No menu opens if it has been collected, or if the song
			// or view is null.
			if (v != null && fragmentRef != null && fragmentRef.get() != null && song != null)
			{
				// Menu type 4 acts on this one song; the dialog is handed over under the tag
				// dialog_menu.
				MenuDialog popup = MenuDialog.newInstance (4, song, null, new MenuActionListener2 (song, fragmentRef));
				c0 transaction = fragmentRef.get().w();
				m fragment = fragmentRef.get();
				b.r.a_2.s (transaction, "dialog_menu", popup);
			}
		}
	}
	
}
