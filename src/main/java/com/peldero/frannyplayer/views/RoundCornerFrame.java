/*
 * A FrameLayout that clips its children to a rounded rectangle covering the whole canvas. The
 * corner radius comes from a layout attribute, defaulting to 15dp, and the view draws in a
 * software layer.
 */
package com.peldero.frannyplayer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.ui.AttrIds;
import app.artwork.ScreenUtils;

public class RoundCornerFrame extends FrameLayout {

    public static final int DEFAULT_RADIUS = ScreenUtils.dpToPx(15.0f);

    public float cornerRadius;

    public RoundCornerFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    /**
     * Reads index 0 of AttrIds.layoutIds as a pixel size. recycle runs in finally, so the
     * TypedArray is released even if the read throws, which leaves cornerRadius at 0.
     */
    public final void applyAttributes(Context ctx, AttributeSet attrs) {
        TypedArray array = ctx.getTheme().obtainStyledAttributes(
                attrs, AttrIds.layoutIds, 0, 0);
        try {
            cornerRadius = array.getDimensionPixelSize(0, DEFAULT_RADIUS);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            array.recycle();
        }
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The clip sits between save and restoreToCount, so it limits only the children drawn by
        // super.dispatchDraw. The path is rebuilt from the canvas size on every draw, so a resize
        // needs no extra step.
        final int save = canvas.save();
        Path path = new Path();
        RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(path, Region.Op.INTERSECT);
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

}
