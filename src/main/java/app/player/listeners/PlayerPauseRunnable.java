/*
 * When run, has the held bottom-sheet player schedule its layout check; the runnable carries only
 * that player reference.
 */
package app.player.listeners;

public final class PlayerPauseRunnable implements Runnable {
    public final BottomSheetContent player;

    @Override
    public final void run() {
        boolean noMusic = BottomSheetContent.noMusicShown;
        this.player.scheduleLayoutCheck();
    }

    public PlayerPauseRunnable(BottomSheetContent player) {
        this.player = player;
    }
}
