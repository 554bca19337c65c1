/*
 * When run, has the held bottom-sheet player play its current page; the runnable carries only that
 * player reference.
 */
package app.player.listeners;

public final class PlayerRefreshRunnable implements Runnable {
    public final BottomSheetContent player;

    @Override
    public final void run() {
        boolean noMusic = BottomSheetContent.noMusicShown;
        this.player.playCurrentPage();
    }

    public PlayerRefreshRunnable(BottomSheetContent player) {
        this.player = player;
    }
}
