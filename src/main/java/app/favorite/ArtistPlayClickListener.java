/*
 * Starts shuffled playback of every song listed by the artist screen's adapter, using the given
 * source name and the fragment's media type as the queue source.
 */
package app.favorite;

import android.view.View;

import app.audio.library.Song;
import app.common.PrefsWriter;
import app.playback.PlaybackQueue;
import com.peldero.frannyplayer.fragments.subs.ArtistFragment;

import java.util.ArrayList;
import org.greenrobot.eventbus.EventBus;

public final class ArtistPlayClickListener implements View.OnClickListener {
    public final ArtistFragment fragment;
    public final String sourceName;

    public ArtistPlayClickListener(ArtistFragment fragment, String sourceName) {
        this.fragment = fragment;
        this.sourceName = sourceName;
    }

    @Override
    public void onClick(View view) {
        final ArtistFragment fragment = this.fragment;
        final String sourceName = this.sourceName;
        SongListAdapter adapter = fragment.adapter;
        if (adapter != null) {
            ArrayList<Song> list = adapter.getSongs();
            // An empty list leaves the queue untouched and plays nothing.
            if (list.size() != 0) {
                PlaybackQueue.setSource(list, sourceName, fragment.mediaType, false);
                // Shuffle is only ever switched on, never off. After the source is set, the first
                // queue entry is made current and a PLAY event goes on the default EventBus.
                if (!PlaybackQueue.shuffled) {
                    PlaybackQueue.toggleShuffle();
                }
                PlaybackQueue.setCurrentSong(PlaybackQueue.getSongAt(0));
                PrefsWriter.postEvent("EventsToPlayer.PLAY", EventBus.getDefault());
            }
        }
    }
}
