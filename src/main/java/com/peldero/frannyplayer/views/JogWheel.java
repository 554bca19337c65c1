/*
 * A rotary control that turns its image with one-finger drags and reports a value from 0 to max.
 * onTouchEvent turns each move into an angle change, keeps angle between -135 and 135 degrees and
 * calls the listener. onDraw paints a fixed 270-degree background arc, then a filled arc up to the
 * current angle while enabled, then the image rotated by angle. setValue goes the other way and
 * places angle from a value.
 */
package com.peldero.frannyplayer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import app.artwork.ScreenUtils;

import com.peldero.frannyplayer.R;

public class JogWheel extends AppCompatImageView  {

    public RectF arcRect;
    public Paint paint ;
    public RotateListener rotateListener;

    /**
     * Current rotation in degrees, kept within -135..135, where -135 is value 0 and 135 is max.
     */
    public float angle = -135;
    /**
     * Pointer angle (0..360) from the previous touch sample, used to work out each move's change.
     */
    public float lastAngle = 0;
    public int max = 100;
    /**
     * Holds the previous angle, not a value, so the listener fires only when angle actually moved.
     */
    public float lastValue;

    public boolean enabled = true;
    public int progressBgColor = 0x30000000;


    public JogWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScreenUtils.dpToPx(5.0f));
        paint.setAntiAlias(true);
        arcRect = new RectF();
    }

    /**
     * Converts a touch point to degrees around the view centre, measured from the positive x axis
     * with screen y growing downward, and shifts negative atan2 results into 0..360; a point
     * straight below the centre gives 90.
     */
    public final float getAngle(float x, float y){
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        float lx = x - cx;
        float ly = y - cy;
        float l = (float) Math.sqrt(lx*lx + ly*ly);

        float nx = lx/l;
        float ny = ly/l;

        float angle = (float) Math.atan2(ny, nx) * 57.29578f;
        if (angle < 0) angle += 360;
        return angle;
    }

    @Override
    public void onDraw(Canvas canvas) {

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        // The radius is 85% of half the width, and the arc rectangle is a square centred on the
        // view.
        float r = cx * 0.85f;

        arcRect.set(cx-r, cy-r, cx+r, cy+r);

        paint.setColor(progressBgColor);
        canvas.drawArc(arcRect, 135, 270, false, paint);
        if(enabled){
            paint.setColor(0xFFFFFF00);
            // A sweep of 135+angle grows from 0 at angle -135 to the full 270 at angle 135,
            // starting at the same point as the background arc.
            canvas.drawArc(arcRect, 135, 135+angle, false, paint);
        }
        // Only the image drawn by super.onDraw is rotated; both arcs are drawn before this and
        // stay fixed.
        canvas.rotate(angle, cx, cy);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This runs on every event, even when disabled, so a scrolling parent cannot take over the
        // drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        if(!enabled) return true;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                setImageResource(R.drawable.ic_eq_jog_wheel_enabled_pressed);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                setImageResource(R.drawable.ic_eq_jog_wheel_enabled);
                invalidate();
                break;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                lastAngle = getAngle(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                invalidate();
                float currentAngle = getAngle(event.getX(), event.getY());
                float delta = currentAngle - lastAngle;
                lastAngle = currentAngle;
                // Direction comes from the raw change, before the jump filter below.
                int dir = delta > 0 ? 1 : -1;
                // Changes over 5 degrees are dropped, which absorbs the wrap at 0/360: going from
                // 358 to 2 gives -356 rather than 4, so that sample is ignored.
                if(Math.abs(delta) > 5) delta = 0;
                // Each degree of finger travel turns the wheel two degrees.
                angle += delta * 2;
                angle = Math.min(angle, 135);
                angle = Math.max(angle, -135);
                // Maps -135..135 onto 0..max; angle 0 with max 100 gives 50, and the cast
                // truncates.
                final int value = (int) (((angle + 135) / 270) * max);
                if (rotateListener != null){
                    if(lastValue != angle){
                        rotateListener.onRotate(dir, value);
                    }
                }
                lastValue = angle;
                break;
        }
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        setImageResource(enabled ? R.drawable.ic_eq_jog_wheel_enabled : R.drawable.ic_eq_jog_wheel_disabled);
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgressBgColor(boolean light) {
        // Only the background arc's colour changes, and the next draw uses it.
        progressBgColor = light ? 0x30000000 : 0x30FFFFFF;
        invalidate();
    }

    public void setRotateListener(RotateListener rotateListener){
        this.rotateListener = rotateListener;
    }

    /**
     * Values outside 0..max are ignored. Value 25 with max 100 gives 270*0.25-135 = -67.5 degrees.
     * The listener is not called.
     */
    public void setValue(int value) {
        if (value < 0 || value > max) return;
        angle = (270f * value / max) - 135;
        invalidate();
    }

    public interface RotateListener{
        void onRotate(int dir, float value);
    }
}
