/*
 * When run, has the held bottom-sheet player adjust its view pager position; the runnable carries
 * only that player reference.
 */
package app.player.listeners;

public final class PlayerStopRunnable implements Runnable {
    public final BottomSheetContent player;

    @Override
    public final void run() {
        boolean noMusic = BottomSheetContent.noMusicShown;
        this.player.adjustViewPagerPosition();
    }

    public PlayerStopRunnable(BottomSheetContent player) {
        this.player = player;
    }
}
