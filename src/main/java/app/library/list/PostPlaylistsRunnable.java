package app.library.list;

import app.audio.library.AudioRepository;
import app.library.PlaylistLoader;

public final class PostPlaylistsRunnable implements Runnable {
    public static final PostPlaylistsRunnable instance = new PostPlaylistsRunnable();

    @Override
    public void run() {
        // Playlists are rebuilt from the current song list.
        b.r.a_2.e(new PlaylistLoader(AudioRepository.getSongs()));
    }
}
