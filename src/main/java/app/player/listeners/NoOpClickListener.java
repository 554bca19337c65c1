package app.player.listeners;

import android.view.View;

/**
 * Functional implementation of {@link android.view.View.OnClickListener} to do nothing.
 *
 */
public final class NoOpClickListener implements View.OnClickListener {

    /**
     * Keeps no state; setting it makes a view clickable while a click does nothing.
     */
    public static final NoOpClickListener instance = new NoOpClickListener();

    @Override
    public final void onClick(final View v) {
        //do nothing
    }
}
