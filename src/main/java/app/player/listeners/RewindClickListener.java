package app.player.listeners;

import android.view.View;

import app.event.PlaybackEvent;

import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;

/**
 * Listens to clicks on the previous button of the miniplayer and rewinds
 * through the content fragment, or posts a rewind event when there is none.
 *
 */
public final class RewindClickListener implements View.OnClickListener {

    public final BSContainerFragment fragment;

    /**
     * Creates a new Rewind Listener instance that encapsulates the logic for
     * skipping to the previous Song in the playback queue.
     *
     * @param f {@link BSContainerFragment}
     */
    public RewindClickListener(final BSContainerFragment f) {
        fragment = f;
    }

    @Override
    public final void onClick(final View v) {
        BottomSheetContent content = fragment.contentFragment;
        // Without a content fragment, the rewind is sent as an event. Otherwise the content
        // handles it and no event is posted.
        if (content == null) {
            PlaybackEvent.post("EventsToPlayer.REWIND");
        } else {
            content.rewind();
        }
    }
}
