/*
 * A shared, stateless click handler that posts the toggle event name to the default EventBus
 * through PrefsWriter.postEvent. It never touches playback directly.
 */
package app.player.listeners;

import android.view.View;

import app.common.PrefsWriter;

import org.greenrobot.eventbus.EventBus;

public final class TogglePlaybackClickListener implements View.OnClickListener {

	public static final TogglePlaybackClickListener INSTANCE = new TogglePlaybackClickListener();

	@Override
	public final void onClick(final View v) {
		// 开始或停止播放
		PrefsWriter.postEvent("EventsToPlayer.TOGGLE", EventBus.getDefault());
	}
}
