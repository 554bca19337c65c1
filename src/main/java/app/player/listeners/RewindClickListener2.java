/*
 * A shared single instance whose click posts a rewind event to the player.
 */
package app.player.listeners;

import android.view.View;

import app.event.PlaybackEvent;
import app.playback.PlaybackQueue;

public final class RewindClickListener2 implements View.OnClickListener {
    public static final RewindClickListener2 INSTANCE = new RewindClickListener2();

    @Override
    public final void onClick(View view) {
        int flag = LyricFragment.DEFAULT_FLAG;
        // Rewind is skipped only when repeat mode is 2 and the queue sits at position 0; any other
        // mode or position posts the event.
        if (PlaybackQueue.repeatMode != 2 || PlaybackQueue.getCurrentPosition() != 0)
            PlaybackEvent.post("EventsToPlayer.REWIND");
    }
}
