/*
 * Starts shuffled playback of all favorites by loading FavoriteAdapter.queue into PlaybackQueue
 * under the favorites title, then making position 0 current and posting a play event.
 */
package app.favorite;

import android.view.View;

import app.audio.library.Song;
import app.event.PlaybackEvent;
import app.playback.PlaybackQueue;

import java.util.ArrayList;

public final class PlayAllClickListener implements View.OnClickListener
{
	
	public static final PlayAllClickListener instance = new PlayAllClickListener ();
	
	
	@Override public final void onClick (View view)
	{
		int offset = FavoriteFragment.savedScrollOffset;
		ArrayList<Song> songs = FavoriteAdapter.queue;
		
		if (songs != null && songs.size() != 0)
		{
			PlaybackQueue.setSourceWithId (FavoriteAdapter.queue, FavoriteAdapter.favoriteTitle, -777L, false);
			
			// toggleShuffle flips the mode, so this check leaves shuffle on when it is already on.
			if (PlaybackQueue.shuffled == false)
			{
				PlaybackQueue.toggleShuffle ();
			}
			
			PlaybackQueue.setCurrentSong (PlaybackQueue.getSongAt (0));
			PlaybackEvent.post ("EventsToPlayer.PLAY");
		}
	}
	
}
