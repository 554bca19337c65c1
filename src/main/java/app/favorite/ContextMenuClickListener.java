/*
 * Opens a MenuDialog for the song at the head of the shared FavoriteAdapter.queue when a non-null
 * view is clicked, giving the dialog a FavoritesActionListener bound to the owning
 * FavoriteFragment and showing it through that fragment's parent fragment manager.
 */
package app.favorite;

import android.view.View;

import app.artwork.FavoritesActionListener;
import app.audio.library.Song;
import app.ui.dialog.MenuDialog;

import java.util.ArrayList;
import java.util.Objects;
import app.player.util.PlaybackUtils;

/**
 * Opens the context menu for the favorites list
 */

public final class ContextMenuClickListener implements View.OnClickListener
{
	
	public final FavoriteFragment owner;
	
	
	public ContextMenuClickListener (FavoriteFragment owner)
	{
		this.owner = owner;
	}
	
	@Override public final void onClick (View view)
	{
		Objects.requireNonNull (owner);
		// The index is fixed at 0, so every click targets the queue's first song, not a song tied
		// to the clicked view.
		int index  = 0;
		ArrayList<Song> songs = FavoriteAdapter.queue;
		
		if (songs.size() != 0 && view != null)
		{
			Song item = songs.get (index);
			
			MenuDialog popup = MenuDialog.newInstance (9, item, null, new FavoritesActionListener (owner));
			PlaybackUtils.replaceFragment(owner.getParentFragmentManager(), "dialog_menu", popup);
		}
	}
	
}
