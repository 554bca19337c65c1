/*
 * On a click, asks the held bottom-sheet player to update its lyric size, passing true; no
 * playback command is sent.
 */
package app.player.listeners;

import android.view.View;

public final class PlayerNextClickListener implements View.OnClickListener {
    public final BottomSheetContent player;

    @Override
    public final void onClick(View view) {
        this.player.updateLyricSize(true);
    }

    public PlayerNextClickListener(BottomSheetContent player) {
        this.player = player;
    }
}
