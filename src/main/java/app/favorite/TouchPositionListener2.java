/*
 * Forwards every touch to FavoriteAdapter2.FavoriteViewHolder.onItemTouch with the stored holder,
 * then returns false so the touch is never consumed and the view still handles it.
 */
package app.favorite;

import android.view.MotionEvent;
import android.view.View;

public final class TouchPositionListener2 implements View.OnTouchListener {
    public final FavoriteAdapter2.FavoriteViewHolder holder;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        FavoriteAdapter2.FavoriteViewHolder.onItemTouch(this.holder, view, motionEvent);
        return false;
    }

    public TouchPositionListener2(FavoriteAdapter2.FavoriteViewHolder holder) {
        this.holder = holder;
    }
}
