/*
 * Copies each animation frame's float value into the alpha of the owner's title text, artist text
 * or both, as chosen by two flags fixed at construction. A view that is null at that frame is
 * skipped.
 */
package app.player.listeners;

import android.animation.ValueAnimator;
import android.widget.TextView;

public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	public final BottomSheetContent owner;
	public final boolean fadeTitle;
	public final boolean fadeArtist;

	public AlphaUpdateListener(final BottomSheetContent owner, final boolean fadeTitle, final boolean fadeArtist) {
		this.owner = owner;
		this.fadeTitle = fadeTitle;
		this.fadeArtist = fadeArtist;
	}

	@Override
	public final void onAnimationUpdate(final ValueAnimator animation) {

		// The cast assumes a float animator such as ValueAnimator.ofFloat; an int animator would
		// throw ClassCastException here.
		final float alpha = (Float) animation.getAnimatedValue();

		if (fadeTitle) {
			final TextView titleTextView = owner.titleText;
			if (titleTextView != null) {
				titleTextView.setAlpha(alpha);
			}
		}
		if (fadeArtist) {
			final TextView artistTextView = owner.artistText;
			if (artistTextView != null) {
				artistTextView.setAlpha(alpha);
			}
		}
	}

}
