/*
 * A shared single instance whose click cycles the playback queue's repeat mode; it holds no state
 * of its own.
 */
package app.player.listeners;

import android.view.View;

import app.playback.PlaybackQueue;

public final class ShuffleClickListener2 implements View.OnClickListener {
    public static final ShuffleClickListener2 INSTANCE = new ShuffleClickListener2();

    @Override
    public final void onClick(View view) {
        int flag = LyricFragment.DEFAULT_FLAG;
        PlaybackQueue.cycleRepeatMode();
    }
}
