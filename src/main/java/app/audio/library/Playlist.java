package app.audio.library;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A serializable playlist record with name, description, creation and modification times, item
 * count and smart flag. songIds starts as an empty list, while songs stays null until something
 * assigns it.
 */
public class Playlist implements Serializable {
	public final long dateCreated;
	public final int itemCount;
	public ArrayList<Long> songIds = new ArrayList();
	public ArrayList<Song> songs;
	public final String description;
	public final String name;
	public long lastModified;
	public final boolean smart;

	public Playlist(String name, String description, long dateCreated, long lastModified, int itemCount, boolean smart) {
		this.name = name;
		this.description = description;
		this.dateCreated = dateCreated;
		this.lastModified = lastModified;
		this.itemCount = itemCount;
		this.smart = smart;
	}
}
