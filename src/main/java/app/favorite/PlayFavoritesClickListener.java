package app.favorite;

import android.view.View;

import app.audio.library.Album;
import app.common.PrefsWriter;
import app.playback.PlaybackQueue;

public final class PlayFavoritesClickListener implements View.OnClickListener {
    public final FavoriteFragment fragment;

    public PlayFavoritesClickListener(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        final FavoriteFragment fragment = this.fragment;
        FavoriteListAdapter adapter = fragment.adapter;
        Album playlist;
        // Needs both the adapter and the fragment's playlist. The songs come from the adapter, and
        // the title and id come from the playlist.
        if (adapter != null) {
            playlist = fragment.playlist;
            if (playlist != null) {
                PlaybackQueue.setSourceWithId(adapter.items, playlist.title, playlist.id, false);
                // Shuffle is only switched on, never off.
                if (!PlaybackQueue.shuffled) {
                    PlaybackQueue.toggleShuffle();
                }
                PlaybackQueue.setCurrentSong(PlaybackQueue.getSongAt(0));
                PrefsWriter.postEvent("EventsToPlayer.PLAY", e.a.a.c_2.b());
            }
        }
    }
}
