/*
 * Raw Comparator that orders Song objects by their artist fields via compareTo; any other argument
 * type fails the cast.
 */
package app.favorite;

import app.audio.library.Song;

import java.util.Comparator;

public final class TitleComparator implements Comparator
{
	
	public static final TitleComparator instance = new TitleComparator ();
	
	@Override public final int compare (Object left, Object right)
	{
		Song l = (Song) left;
		Song r = (Song) right;
		return l.artist.compareTo (r.artist);
	}
	
}
