package app.player.listeners;

import android.view.View;

import e.a.a.c_2;

public final class TogglePlaybackClickListener implements View.OnClickListener {

	/**
	 * Shared instance; the listener keeps no state, so one object serves every button.
	 */
	public static final TogglePlaybackClickListener INSTANCE = new TogglePlaybackClickListener();

	@Override
	public final void onClick(final View v) {
		// 开始或停止播放
		c.a.a.a.a_2.j("EventsToPlayer.TOGGLE", c_2.b());
	}
}
