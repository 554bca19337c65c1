package app.player.listeners;

import android.view.View;

/**
 * Implementation of the {@link View.OnClickListener} for switching to the next song
 * in the queue.
 *
 */
public final class ContainerNextListener implements View.OnClickListener {

    public final BottomSheetContent host;

    /**
     * Creates a new Fast Forward Listener instance to skip to the next Song
     * in the current queue.
     *
     * @param f {@link BottomSheetContent}
     */
    public ContainerNextListener(final BottomSheetContent f) {
        host = f;
    }

    @Override
    public final void onClick(final View v) {
        // Always delegates to the host. Unlike SkipClickListener, there is no event fallback here.
        host.skipNext();
    }
}
