/*
 * Posts a UI event asking for the notch cover to be shown or hidden, using the flag given at
 * construction.
 */
package app.ui.listeners2;

import app.event.UiEvent;

public final class NotchCoverTask implements Runnable {
    public final boolean visible;

    public NotchCoverTask(boolean visible) {
        this.visible = visible;
    }

    @Override
    public final void run() {
        UiEvent.postWithFlag("EventsToUI.SET_NOTCH_COVER_VISIBILITY", this.visible);
    }
}
