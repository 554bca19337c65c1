/*
 * Starts a playlist load over the current songs through PlaybackUtils.executeLongRunnable; one
 * shared instance lets the adapter's handler remove a pending post.
 */
package app.library.list;

import app.audio.library.AudioRepository;
import app.library.PlaylistLoader;
import app.player.util.PlaybackUtils;

public final class PostPlaylistsRunnable implements Runnable {
    public static final PostPlaylistsRunnable instance = new PostPlaylistsRunnable();

    @Override
    public void run() {
        PlaybackUtils.executeLongRunnable(new PlaylistLoader(AudioRepository.getSongs()));
    }
}
