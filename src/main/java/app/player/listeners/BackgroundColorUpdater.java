package app.player.listeners;

import android.animation.ValueAnimator;
import android.widget.LinearLayout;

import androidx.core.graphics.ColorUtils;

import app.event.UiEvent;

import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Functional implementation of the {@link ValueAnimator.AnimatorUpdateListener} for blending
 * the background color of the {@link BSContainerFragment}.
 *
 */
public final class BackgroundColorUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final BSContainerFragment fragment;
    public final boolean animate;
    public final int startColor;
    public final int endColor;

    /**
     * Creates a new background updater for the specified Fragment.
     *
     * @param containerFragment {@link BSContainerFragment}
     * @param flag              whether the content alpha follows the animation
     * @param first             start color of the blend
     * @param last              end color of the blend
     */
    public BackgroundColorUpdater(final BSContainerFragment containerFragment,
                                  final boolean flag,
                                  final int first,
                                  final int last) {
        animate = flag;
        fragment = containerFragment;
        startColor = first;
        endColor = last;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
        BSContainerFragment fragment = this.fragment;
        final boolean shouldAnimate = animate;
        final int first = startColor;
        final int last = endColor;
        // A null animator is ignored entirely.
        if (animation != null) {
            // The animated value must be a Float; an int animator would throw ClassCastException
            // here.
            float value = (Float) animation.getAnimatedValue();
            // The theme update and the UPDATE_UI_COLOR event fire once, on the first frame past
            // 0.3. The flag then stays set, so later frames skip this block.
            if (!fragment.colorAnimationFlag && value > 0.3f) {
                fragment.colorAnimationFlag = true;
                fragment.updateMiniPlayerTheme();
                EventBus.getDefault().post(new UiEvent("EventsToUI.UPDATE_UI_COLOR"));
            }
            // fade the content together with the background color
            if (shouldAnimate) {
                // Content alpha equals the animated value, so a value of 0.5 gives alpha 0.5.
                fragment.setContentAlpha(value);
            }
            int newColor = ColorUtils.blendARGB(first, last, value);
            LinearLayout layout = fragment.rootLayout;
            // Without a root layout only the background is skipped; alpha and the one-time update
            // still apply.
            if (layout != null) {
                layout.setBackgroundColor(newColor);
            }
        }
    }
}
