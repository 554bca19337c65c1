/*
 * Starts shuffled playback of the favorites screen. The adapter's items become the queue source
 * under the fragment's playlist title and id, shuffle is switched on only if it is off, and the
 * first queue entry is played.
 */
package app.favorite;

import android.view.View;

import app.audio.library.Album;
import app.common.PrefsWriter;
import app.playback.PlaybackQueue;
import org.greenrobot.eventbus.EventBus;

public final class PlayFavoritesClickListener implements View.OnClickListener {
    public final FavoriteFragment2 fragment;

    public PlayFavoritesClickListener(FavoriteFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        final FavoriteFragment2 fragment = this.fragment;
        FavoriteAdapter2 adapter = fragment.adapter;
        Album playlist;
        if (adapter != null) {
            playlist = fragment.playlist;
            // Both the adapter and the playlist must be set; otherwise the click is ignored.
            if (playlist != null) {
                PlaybackQueue.setSourceWithId(adapter.items, playlist.title, playlist.id, false);
                if (!PlaybackQueue.shuffled) {
                    PlaybackQueue.toggleShuffle();
                }
                PlaybackQueue.setCurrentSong(PlaybackQueue.getSongAt(0));
                PrefsWriter.postEvent("EventsToPlayer.PLAY", EventBus.getDefault());
            }
        }
    }
}
