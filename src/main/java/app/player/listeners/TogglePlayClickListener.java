/*
 * A shared single instance whose click sends a player toggle event through PrefsWriter.postEvent
 * on the default EventBus; it holds no state.
 */
package app.player.listeners;

import android.view.View;

import app.common.PrefsWriter;

import org.greenrobot.eventbus.EventBus;

public final class TogglePlayClickListener implements View.OnClickListener {
    public static final TogglePlayClickListener INSTANCE = new TogglePlayClickListener();

    @Override
    public final void onClick(View view) {
        boolean noMusic = BottomSheetContent.noMusicShown;
        PrefsWriter.postEvent("EventsToPlayer.TOGGLE", EventBus.getDefault());
    }
}
