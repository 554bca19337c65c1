/*
 * A serializable song record whose identity is its key alone. equals and hashCode compare only
 * key, so two records with different titles but the same key are equal. Both constructors start
 * from the same defaults, and the copy constructor then overwrites each field from the source.
 */
package app.audio.library;

import java.io.Serializable;

public class Song implements Serializable {
	public boolean blocked;
	public boolean checked;
	public int colorLandScape;
	public int colorPortrait;
	public int countPlayed;
	public long timePlayed;
	public int trackId;
	/**
	 * key is the identifier used by equals, hashCode and AudioRepository.findById.
	 */
	public long key;
	public String title;
	public String album;
	public int trackNumber;
	public long dateAdded;
	public String artist;
	public long albumId;
	public String artistName;
	public int year;
	public int playOrder;
	public int sortOrder;
	public long duration;

	/**
	 * These are the unset markers: -1 for sortOrder, play count and play time, and -33554432 for
	 * both colors.
	 */
	public Song() {
		this.sortOrder = -1;
		this.checked = false;
		this.countPlayed = -1;
		this.timePlayed = -1L;
		this.colorPortrait = -33554432;
		this.colorLandScape = -33554432;
		this.blocked = false;
	}

	public Song(Song source) {
		this.sortOrder = -1;
		this.checked = false;
		this.countPlayed = -1;
		this.timePlayed = -1L;
		this.colorPortrait = -33554432;
		this.colorLandScape = -33554432;
		this.blocked = false;
		this.trackId = source.trackId;
		this.key = source.key;
		this.title = source.title;
		this.album = source.album;
		this.trackNumber = source.trackNumber;
		this.dateAdded = source.dateAdded;
		this.artist = source.artist;
		this.albumId = source.albumId;
		this.artistName = source.artistName;
		this.year = source.year;
		this.playOrder = source.playOrder;
		this.sortOrder = source.sortOrder;
		this.checked = source.checked;
		this.countPlayed = source.countPlayed;
		this.timePlayed = source.timePlayed;
		this.duration = source.duration;
		this.colorPortrait = source.colorPortrait;
		this.colorLandScape = source.colorLandScape;
		this.blocked = source.blocked;
	}

	public boolean equals(Object other) {
		boolean result;
		if (this == other) {
			result = true;
		} else {
			result = false;
			if (other != null) {
				Class otherClass = other.getClass();
				result = false;
				// This uses an exact class match rather than instanceof, so a subclass instance
				// never equals a Song.
				if (Song.class == otherClass) {
					Song song = (Song)other;
					result = false;
					if (this.key == song.key) {
						result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * This is consistent with equals because it hashes only key.
	 */
	public int hashCode() {
		return Long.valueOf(this.key).hashCode();
	}
}
