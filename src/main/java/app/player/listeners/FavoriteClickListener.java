/*
 * Click listener that forwards each click on its view to rewind() on the BottomSheetContent it was
 * built with.
 */
package app.player.listeners;

import android.view.View;

public final class FavoriteClickListener implements View.OnClickListener {
  public final BottomSheetContent fragment;

  public FavoriteClickListener(BottomSheetContent fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
	fragment.rewind();    
  }
}
