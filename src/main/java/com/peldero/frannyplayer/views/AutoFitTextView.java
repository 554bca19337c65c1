/*
 * Enlarges a text view's font once when the system font scale is 1.1 or more, using steps of 1.1x,
 * 1.2x or 1.25x. Views whose height is wrap_content are fitted on attach with a fixed step for the
 * font scale. Fixed-height views wait for a draw with a known height, then take the largest step
 * whose text size stays below 80% of that height. autoFitDone makes either path run only once, so
 * later text size changes are not scaled again.
 */
package com.peldero.frannyplayer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import app.artwork.ScreenUtils;

public class AutoFitTextView extends AppCompatTextView {


    /**
     * Index 0 means no scaling; indexes 1 to 3 match the font scale bands starting at 1.1, 1.3 and
     * 1.5.
     */
    public float[] scaleFactors = null; // Auto-fit sizes indexed by user font scale.
    public boolean autoFitDone = false;


    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (!autoFitDone) {
            ViewGroup.LayoutParams layoutParams = this
                    .getLayoutParams();

            if (layoutParams != null) {
                if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    fitTextForWrapContent();
                } else {

                    float textSize = this.getTextSize();
                    // Height and text size can be 0 before layout, so fitting is retried on each
                    // draw until both are positive.
                    float height = this.getHeight() * 0.8f;
                    if (textSize > 0 && height > 0) {

                        float fontScale = ScreenUtils.getFontScale();
                        float scale = 1f;
                        if (fontScale >= 1.1f) {
                            // Example: font scale 1.4 gives index 2, which asks for 1.2x.
                            int index = fontScale >= 1.5f ? 3 : fontScale >= 1.3f ? 2 : 1;
                            scale = findScale(index, textSize, height);
                        }

                        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scale);
                        autoFitDone = true;
                    }
                }
            }
        }

        super.onDraw(canvas);

    }

    /**
     * Steps down from index until factor times textSize falls below height, returning 1 at index
     * 0. Example: textSize 40, height 50, index 3: 1.25*40=50 is not below 50, so index 2 is
     * tried, 1.2*40=48 fits, and 1.2 is returned.
     */
    public final float findScale(int index, float textSize, float height) {
        if (null == scaleFactors)
            scaleFactors = new float[]{1, 1.1f, 1.2f, 1.25f};

        if (index == 0)
            return scaleFactors[0];

        return scaleFactors[index] * textSize < height
               ? scaleFactors[index] : findScale(index - 1, textSize, height);
    }

    // Use this method for a text view that actually wraps its content.
    public final void fitTextForWrapContent() {

        float textSize = this.getTextSize();
        if (textSize > 0) {
            float fontScale = ScreenUtils.getFontScale();
            float scale = 1f;

            if (fontScale >= 1.5f)
                scale = 1.25f;
            else if (fontScale >= 1.3f)
                scale = 1.2f;
            else if (fontScale >= 1.1f)
                scale = 1.1f;

            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scale);
            autoFitDone = true;
        }
    }

    /* =======================================================================================
     Life Cycle.
     =======================================================================================
     */

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // wrap_content views need no measured height, so they are fitted here before the first
        // draw; fixed-height views are left to onDraw.
        if (!autoFitDone) {
            ViewGroup.LayoutParams layoutParams = this
                    .getLayoutParams();

            if (layoutParams != null) {
                if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    fitTextForWrapContent();
                }
            }
        }

    }
}
