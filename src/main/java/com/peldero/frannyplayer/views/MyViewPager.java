package com.peldero.frannyplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import app.ui.common.widgets.DurationScroller;

import java.lang.reflect.Field;

public class MyViewPager extends ViewPager {

    public DurationScroller sScroller = null;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Swaps the pager field "mScroller" for a DurationScroller through reflection. On any failure
        // sScroller stays null and setScrollDurationFactor does nothing.
        try {
            java.lang.reflect.Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            // get(null) reads "sInterpolator" as a static field; an instance field would throw here.
            sScroller = new DurationScroller(getContext(), (Interpolator) interpolator.get(null));

            mScroller.set(this, sScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScrollDurationFactor(double scrollFactor) {
        if (sScroller != null) {
            sScroller.scrollFactor = scrollFactor;
        }
    }
}
