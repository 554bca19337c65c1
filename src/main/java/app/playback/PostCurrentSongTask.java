package app.playback;

import app.artwork.ArtworkLoader;
import app.audio.library.ArtworkHolder;
import app.audio.library.Song;

/**
 * Hands the current song of {@link PlaybackQueue} to {@link ArtworkLoader}.
 */
public final class PostCurrentSongTask implements Runnable {

    /** Stateless task — one instance is sufficient. */
    public static final PostCurrentSongTask INSTANCE = new PostCurrentSongTask();

    @Override
    public void run() {
        // Read through the synchronized getter, so this is the song current when the task runs,
        // not when it was posted.
        Song song = PlaybackQueue.getCurrentSong();
        ArtworkHolder artworkHolder = new ArtworkHolder(song);
        ArtworkLoader.loadArtAndColors(artworkHolder);
    }
}
