/*
 * When run, makes the player's view pager fully opaque by setting its alpha to 1; if the pager is
 * null, nothing happens.
 */
package app.player.listeners;

import android.view.ViewGroup;

public final class FadeInRunnable implements Runnable {
    public final BottomSheetContent player;

    @Override
    public final void run() {
        ViewGroup container = this.player.viewPager;
        if (container != null) {
            container.setAlpha(1.0F);
        }

    }

    public FadeInRunnable(BottomSheetContent player) {
        this.player = player;
    }
}
