/*
 * Holds a RecyclerView weakly together with a song list, title, position and current song for
 * later use.
 */
package app.audio.library;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RecyclerHolder {
	public final boolean clearOnRelease;
	public WeakReference<RecyclerView> recyclerRef;
	public final String title;
	public  final int position;
	public final ArrayList<Song> songs;
	public Song song;

	public RecyclerHolder(RecyclerView recyclerView, ArrayList<Song> songs, String title, int position, Song song, boolean clearOnRelease) {
		this.recyclerRef = new WeakReference(recyclerView);
		this.songs = songs;
		this.title = title;
		this.position = position;
		this.song = song;
		this.clearOnRelease = clearOnRelease;
	}

	/**
	 * Drops the view and song references. The list is emptied only when clearOnRelease was set,
	 * and that also empties the caller's list, since the list is shared rather than copied.
	 */
	public void release() {
		if (this.clearOnRelease && this.songs != null) {
			this.songs.clear();
		}

		this.recyclerRef = null;
		this.song = null;
	}
}
