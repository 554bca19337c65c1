/*
 * When run, asks the held lyric fragment to realign its bottom layout, so the realignment happens
 * whenever this runnable is executed.
 */
package app.player.listeners;

public final class ControllerRunnable implements Runnable {
    public final LyricFragment controller;

    @Override
    public final void run() {
        LyricFragment fragment = this.controller;
        int flag = LyricFragment.DEFAULT_FLAG;
        fragment.alignBottomLayout();
    }

    public ControllerRunnable(LyricFragment controller) {
        this.controller = controller;
    }
}
