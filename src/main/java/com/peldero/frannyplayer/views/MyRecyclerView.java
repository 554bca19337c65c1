/*
 * A RecyclerView that tells an optional listener when a touch gesture ends with a finger lift,
 * while scrolling itself is still left to the superclass.
 */
package com.peldero.frannyplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {


    public ActionUpListener actionUpListener;

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnActionUpListener(ActionUpListener actionUpListener){
        this.actionUpListener = actionUpListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener runs before the superclass processes the lift. A cancelled gesture never
        // reaches it, and the superclass's result is returned either way.
        switch (event.getAction()){
            case MotionEvent.ACTION_UP:
                if(actionUpListener != null){
                    actionUpListener.onActionUp();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface ActionUpListener{
        void onActionUp();
    }
}
