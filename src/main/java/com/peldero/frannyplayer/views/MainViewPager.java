/*
 * A ViewPager whose swipe and key paging can be switched off at runtime through setPagingEnabled.
 */
package com.peldero.frannyplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * While pagingEnabled is false, the overrides of executeKeyEvent, onInterceptTouchEvent and onTouchEvent return
 * false without calling the superclass.
 */
public class MainViewPager extends ViewPager {

    /**
     * Read on every key and touch event, so a change takes effect on the next event with no reset.
     */
    public boolean pagingEnabled = true;

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        return pagingEnabled && super.executeKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // performClick runs for every touch event, whatever the action and whether or not paging
        // is enabled.
        performClick();
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
