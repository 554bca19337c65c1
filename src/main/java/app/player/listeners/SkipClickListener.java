package app.player.listeners;

import android.view.View;

import app.event.PlaybackEvent;

import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;

/**
 * Listens to clicks on the next button of the miniplayer and skips
 * through the content fragment, or posts a skip event when there is none.
 *
 */
public final class SkipClickListener implements View.OnClickListener {

    public final BSContainerFragment fragment;

    /**
     * Creates a new Skip Listener instance that encapsulates the logic for
     * skipping to the next Song in the playback queue.
     *
     * @param f {@link BSContainerFragment}
     */
    public SkipClickListener(final BSContainerFragment f) {
        fragment = f;
    }

    @Override
    public final void onClick(final View v) {
        BottomSheetContent content = fragment.contentFragment;
        // Without a content fragment, the skip is sent as an event. Otherwise the content handles
        // it and no event is posted.
        if (content == null) {
            PlaybackEvent.post("EventsToPlayer.SKIP");
        } else {
            content.skipNext();
        }
    }
}
