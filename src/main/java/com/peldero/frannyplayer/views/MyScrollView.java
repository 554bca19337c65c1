/*
 * A ScrollView that posts the SET_BS_BEHAVIOR_INTERCEPTABLE UI event with false when a finger goes
 * down on it, and with true when the gesture lifts or is cancelled.
 */
package com.peldero.frannyplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import app.event.UiEvent;

public class MyScrollView extends ScrollView {

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // fling(0) halts any running fling. The down is consumed here and never reaches
                // the superclass.
                fling(0);
                UiEvent.postWithFlag("EventsToUI.SET_BS_BEHAVIOR_INTERCEPTABLE", false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // No break: after re-enabling interception, the lift or cancel still goes to the superclass.
                UiEvent.postWithFlag("EventsToUI.SET_BS_BEHAVIOR_INTERCEPTABLE", true);
        }


        // Exceptions from the superclass are printed, and the event is then reported as unhandled.
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
