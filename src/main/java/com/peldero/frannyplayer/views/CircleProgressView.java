/*
 * Text view that draws, behind its text, a full background ring and a foreground arc of angle
 * degrees starting at the top, plus a tick mark whose two strokes grow with tickX and tickY. scale
 * shrinks the whole drawing. angle is kept across state saves, and a restored non-zero angle
 * clears the text and shows the full tick. setProgressBgColor switches the ring and text colour
 * for light or dark themes.
 */
package com.peldero.frannyplayer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.artwork.ScreenUtils;

public class CircleProgressView extends AppCompatTextView {

    public Paint paint;
    public OnCompleteListener completeListener;
    public int angle;
    public RectF arcBounds;
    public Path tickPath;
    public float scale = 1;
    public float tickX, tickY;
    public int bgColor = 0x30000000;


    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScreenUtils.dpToPx(15.0F));
        paint.setAntiAlias(true);
        arcBounds = new RectF();
        tickPath = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {

        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The radius comes from the width alone; example: width 200 gives centre 100 and radius
        // 90, so the arc spans x 10 to 190.
        float radius = centerX * 0.9f;
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);


        canvas.save();
        // Translating by centerX*(1-scale) before scaling keeps the centre x fixed: scale 0.5 with
        // centerX 100 shifts by 50, and x 100 maps to 50+50=100.
        float trans = centerX * (1 - scale);
        canvas.translate(trans, trans);
        canvas.scale(scale, scale);

        paint.setColor(bgColor);
        canvas.drawArc(arcBounds, 0f, 360f, false, paint);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xffffff00);
        // -90 starts the arc at the top; a positive angle sweeps clockwise, and 360 closes the
        // ring.
        canvas.drawArc(arcBounds, -90f, angle, false, paint);

        // tickX of 0 hides the tick; above 0 the first stroke is drawn, and tickY lengthens the
        // second.
        if (tickX > 0) {

            paint.setColor(0xffffffff);
            float rad = centerX * 0.5f;
            float x = centerX - rad * 1.3f;
            float y = centerY * 0.95f;

            tickPath.moveTo(x, y);
            tickPath.lineTo(x + rad * tickX, y + rad * tickX);
            // The second stroke rises at 45 degrees and is 1.5 times the first's length when both
            // values are 1.
            tickPath.rLineTo(rad * tickY * 1.5f, -rad * tickY * 1.5f);
            paint.setStrokeCap(Paint.Cap.BUTT);
            canvas.drawPath(tickPath, paint);
        }

        canvas.restore();
        super.onDraw(canvas);

    }

    public interface OnCompleteListener {
        void onComplete();
    }


    public void setOnCompleteListener(OnCompleteListener listener) {

        completeListener = listener;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            angle = bundle.getInt("angle");
            state = bundle.getParcelable("superState");
            // A restored non-zero angle shows the finished state: text cleared and both tick
            // strokes at full length.
            if (angle != 0) {
                this.setText("");
                tickX = 1f;
                tickY = 1f;
            }
        }

        // The inner superState is unwrapped before it goes to the superclass, matching the Bundle
        // built in onSaveInstanceState.
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {

        Bundle bundle = new Bundle();

        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("angle", angle);

        return bundle;
    }


    public void setProgressBgColor(boolean isLight) {

        bgColor = isLight ? 0x30000000 : 0x50ffffff;
        setTextColor(bgColor);
        invalidate();
    }

}
