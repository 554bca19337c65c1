package app.ui.listeners2;

/**
 * Runnable wrapper around scrollToCurrentSong. It keeps the fragment reachable until it runs.
 */
public final class UiRefreshTask implements Runnable {
    public final NowPlayingFragment fragment;

    public UiRefreshTask(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.scrollToCurrentSong();
    }
}
