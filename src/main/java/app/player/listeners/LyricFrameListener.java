/*
 * Keeps the LyricFragment for BSLyricFrame swipe callbacks; this class overrides no method itself.
 */
package app.player.listeners;

import com.peldero.frannyplayer.views.BSLyricFrame;

public final class LyricFrameListener implements BSLyricFrame.OnSwipeListener {

	public final LyricFragment fragment;

	public LyricFrameListener(final LyricFragment fragment) {
		this.fragment = fragment;
	}
}
