/*
 * Shared runnable that posts a stop-colour-animation UI event and then a full UI update event.
 */
package app.ui.listeners2;

import app.event.UiEvent;

public final class ColorCeaseTask implements Runnable {
    public static final ColorCeaseTask INSTANCE = new ColorCeaseTask();

    @Override
    public final void run() {
        UiEvent.post("EventsToUI.CEASE_COLOR_ANIMATION");
        UiEvent.post("EventsToUI.UPDATE_UI");
    }
}
