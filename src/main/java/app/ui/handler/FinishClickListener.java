/*
 * Click listener that closes the given ThemedActivity, whose finish override adds the fade
 * transition.
 */
package app.ui.handler;

import android.view.View;

public final class FinishClickListener implements View.OnClickListener {
  public final ThemedActivity activity;
  public FinishClickListener(ThemedActivity activity) {this.activity = activity;}

  @Override
  public final void onClick(View view) {
    activity.finish();
  }
}
