/*
 * Toggles the favorite state of the song at a given position in FavoriteAdapter2's items. It flips
 * the checked flag locally and then adds or removes the favorite through FavoriteAdapter.
 */
package app.favorite;

import app.audio.library.Song;

public final class ToggleFavoriteTask implements Runnable {
	public final FavoriteAdapter2 owner;
	public final int position;

	public ToggleFavoriteTask(FavoriteAdapter2 owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public final void run() {
		FavoriteAdapter2 self = this.owner;
		Song song = self.items.get(this.position);
		// The old state is read once, before the loop changes it, so it still picks the correct
		// FavoriteAdapter call afterward.
		boolean checked = song.checked;

		// Every equal entry is flipped, so duplicates of the song in the list stay in step.
		for (Song i : self.items) {
			if (i.equals(song)) {
				i.checked = !checked;
			}
		}

		if (checked) {
			FavoriteAdapter.unfavoriteAndNotify(song);
		} else {
			FavoriteAdapter.addFavoriteOnce(song);
		}
	}
}
