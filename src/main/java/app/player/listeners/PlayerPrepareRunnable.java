/*
 * When run, has the held bottom-sheet player apply its notch padding; the runnable carries only
 * that player reference.
 */
package app.player.listeners;

public final class PlayerPrepareRunnable implements Runnable {
    public final BottomSheetContent player;

    @Override
    public final void run() {
        boolean noMusic = BottomSheetContent.noMusicShown;
        this.player.applyNotchPadding();
    }

    public PlayerPrepareRunnable(BottomSheetContent player) {
        this.player = player;
    }
}
