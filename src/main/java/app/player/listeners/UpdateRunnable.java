package app.player.listeners;

import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;

/**
 * Runnable that refreshes the now playing state of the {@link BSContainerFragment}
 * from a delayed callback.
 *
 */
public final class UpdateRunnable implements Runnable {

    public final BSContainerFragment fragment;

    /**
     * Constructor with a reference of the {@link BSContainerFragment}.
     *
     * @param containerFragment {@link BSContainerFragment}
     */
    public UpdateRunnable(final BSContainerFragment containerFragment) {
        fragment = containerFragment;
    }

    @Override
    public final void run() {
        // Acts on the fragment captured at construction, even if that fragment has since been
        // replaced.
        fragment.refreshNowPlaying();
    }
}
