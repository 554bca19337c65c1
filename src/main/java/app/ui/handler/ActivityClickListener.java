package app.ui.handler;

import android.view.View;

import com.peldero.frannyplayer.abstracts.BaseActivity;

/**
 * A {@link View.OnClickListener} implementation that asks the activity
 * to request storage permission.
 */
public final class ActivityClickListener implements View.OnClickListener {
  public final BaseActivity activity;
  public ActivityClickListener(BaseActivity activity) {this.activity = activity;}

  /**
   * Every click asks again. Unlike the dialog listener, there is no fast-click guard here.
   */
  @Override
  public final void onClick(View view) {
    activity.requestStoragePermission();
  }
}
