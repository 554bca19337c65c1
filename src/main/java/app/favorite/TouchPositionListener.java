/*
 * Records which favorites row a touch started on: on ACTION_DOWN it stores the holder's adapter
 * position in the adapter's dragPosition and logs it.
 */
package app.favorite;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.common.PrefsWriter;

public final class TouchPositionListener implements View.OnTouchListener {
    public final FavoriteAdapter.FavoriteViewHolder holder;

    public TouchPositionListener(FavoriteAdapter.FavoriteViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        FavoriteAdapter.FavoriteViewHolder holder = this.holder;
        if (motionEvent.getAction() == 0) {
            holder.adapter.dragPosition = holder.getAdapterPosition();
            Log.d("FavoriteAdapter", PrefsWriter.builderOf("onTouch - mCurItemPosition=").append(holder.adapter.dragPosition).toString());
        }
        // Returning false leaves the touch unconsumed, so the view's other handlers still receive
        // it.
        return false;
    }
}
