/*
 * A shared single instance whose click posts a skip event to the player.
 */
package app.player.listeners;

import android.view.View;

import app.event.PlaybackEvent;
import app.playback.PlaybackQueue;

public final class SkipClickListener2 implements View.OnClickListener {
    public static final SkipClickListener2 INSTANCE = new SkipClickListener2();

    @Override
    public final void onClick(View view) {
        int flag = LyricFragment.DEFAULT_FLAG;
        // Skip is suppressed only when repeat mode is 2 and the current position is the last
        // index, e.g. position 4 in a five-song queue.
        if (PlaybackQueue.repeatMode != 2 || PlaybackQueue.getActiveQueue().size() - 1 != PlaybackQueue.getCurrentPosition())
            PlaybackEvent.post("EventsToPlayer.SKIP");
    }
}
