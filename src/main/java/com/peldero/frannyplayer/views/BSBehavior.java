/*
 * Bottom sheet behavior with a switch for touch interception: while touchEnabled is false it never
 * intercepts, so the sheet's own gesture handling does not take touches from its child views.
 */
package com.peldero.frannyplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BSBehavior<V extends View> extends BottomSheetBehavior<V> {

    public boolean touchEnabled = true;

    public BSBehavior() {
    }

    public BSBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {

        if (touchEnabled) {
            return super.onInterceptTouchEvent(parent, child, event);
        }
        return false;
    }
}
