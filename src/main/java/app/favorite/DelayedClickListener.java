package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.audio.library.Song;

import java.util.Objects;

/**
 * Handles a click on a favorite item in the list:
 * posts a delayed action for it unless clicks come too fast
 */

public final class DelayedClickListener implements View.OnClickListener
{
	
	public final FavoriteAdapter2.FavoriteViewHolder holder;
	
	
	public DelayedClickListener (FavoriteAdapter2.FavoriteViewHolder holder)
	{
		this.holder = holder;
	}
	
	
	@Override public final void onClick (View view)
	{
		Objects.requireNonNull (holder);
		
		// Clicks that AppUtils.isRapidClick flags are ignored.
		if (! AppUtils.isRapidClick())
		{
			if (AppUtils.isValidIndex (holder.adapter.items.size(), holder.getAdapterPosition()))
			{
				Song song = holder.adapter.items.get (holder.getAdapterPosition());
				// The song is read at click time, not when the 300 ms delay ends, so later list
				// changes don't alter it.
				view.postDelayed (new PlayTrackRunnable2 (holder, song), 300);
			}
		}
	}
	
}
