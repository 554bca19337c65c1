/*
 * A grouping entry for song lists that comes in two shapes. One constructor builds a labeled,
 * expandable group of songs, and the other holds a single song with its artist, album, genre and
 * folder. Fields the chosen constructor skips stay null or false.
 */
package app.audio.library;

import java.util.ArrayList;

public class SongGroup {
	public String albumName;
	public String artistName;
	public String folder;
	public String genre;
	public String label;
	public Song song;
	public ArrayList<Song> songList;
	public boolean expanded;
	public ArrayList<Song> songs;

	public SongGroup(ArrayList<Song> songs, String label, boolean expanded) {
		this.songs = songs;
		this.label = label;
		this.expanded = expanded;
	}

	public SongGroup(Song song, String artistName, String albumName, String genre, String folder) {
		this.song = song;
		this.artistName = artistName;
		this.albumName = albumName;
		this.genre = genre;
		this.folder = folder;
	}
}
