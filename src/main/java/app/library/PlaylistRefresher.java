/*
 * Runnable singleton that wraps the song from PlaybackQueue.getCurrentSong in an ArtworkHolder and
 * passes it to ArtworkLoader to load art and colors.
 */
package app.library;

import app.artwork.ArtworkLoader;
import app.audio.library.ArtworkHolder;
import app.playback.PlaybackQueue;

public final class PlaylistRefresher implements java.lang.Runnable {
    public static final PlaylistRefresher INSTANCE = new PlaylistRefresher();

    @Override
    public final void run() {
      ArtworkLoader.loadArtAndColors(new ArtworkHolder(PlaybackQueue.getCurrentSong()));
   }

}
