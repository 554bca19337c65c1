/*
 * On a click, toggles shuffle in the shared playback queue, then asks the held lyric fragment to
 * refresh its shuffle button, passing null.
 */
package app.player.listeners;

import android.view.View;

import app.playback.PlaybackQueue;

public final class ClearQueueClickListener implements View.OnClickListener {
    public final LyricFragment controller;

    @Override
    public final void onClick(View view) {
        LyricFragment fragment = this.controller;
        PlaybackQueue.toggleShuffle();
        fragment.updateShuffleButton(null);
    }

    public ClearQueueClickListener(LyricFragment controller) {
        this.controller = controller;
    }
}
