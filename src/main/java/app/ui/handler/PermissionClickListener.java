package app.ui.handler;

import android.view.View;

import app.artwork.AppUtils;
import app.artwork.FragmentNavigator;

import com.peldero.frannyplayer.abstracts.BaseActivity;

/**
 * A {@link View.OnClickListener} implementation that opens the dialog with id 104.
 */
public final class PermissionClickListener implements View.OnClickListener {
  public final BaseActivity activity;
  public PermissionClickListener(BaseActivity activity) {this.activity = activity;}

  @Override
  public final void onClick(View view) {
    // Taps that AppUtils.isFastClick flags are skipped, so rapid repeats do not open the dialog
    // twice.
    if (!AppUtils.isFastClick()) {
      FragmentNavigator.showDialog(activity.getSupportFragmentManager(), 104);
    }
  }
}
