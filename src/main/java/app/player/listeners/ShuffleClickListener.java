/*
 * Single shared listener whose click posts a TOGGLE_SHUFFLE player event through
 * PlaybackEvent.post.
 */
package app.player.listeners;

import android.view.View;

import app.event.PlaybackEvent;

public final class ShuffleClickListener implements View.OnClickListener {
  public static final ShuffleClickListener instance = new ShuffleClickListener();

  @Override
  public final void onClick(View view) {
	boolean halted = BottomSheetContent.noMusicShown; 
    PlaybackEvent.post("EventsToPlayer.TOGGLE_SHUFFLE");
  }
}
