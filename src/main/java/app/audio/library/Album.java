/*
 * Holds an album's id, title and song list, and can return its first song or swap in a new song
 * list sorted by each song's sortOrder through OrderComparator.
 */
package app.audio.library;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class Album implements Serializable {
	public final long id;
	public final String title;
	public ArrayList<Song> songs = new ArrayList();

	public Album(long id, String title) {
		this.id = id;
		this.title = title;
	}

	public Album(long id, String title, ArrayList<Song> songs) {
		this.id = id;
		this.title = title;
		this.songs = songs;
	}

	/**
	 * Returns null both when the list is null and when it is empty.
	 */
	public Song firstSong() {
		Song first;
		if (this.songs != null && this.songs.size() != 0) {
			first = (Song)this.songs.get(0);
		} else {
			first = null;
		}

		return first;
	}

	/**
	 * Copies newSongs into the album's own list and sorts that list; a null argument leaves the
	 * songs as they are.
	 */
	public void replaceSongs(ArrayList<Song> newSongs) {
		if (newSongs != null) {
			if (this.songs == null) {
				this.songs = new ArrayList();
			}
			this.songs.clear();
			this.songs.addAll(newSongs);
			Collections.sort(this.songs, OrderComparator.INSTANCE);
		}

	}
}
