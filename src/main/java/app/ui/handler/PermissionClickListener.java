package app.ui.handler;

import android.view.View;

import app.artwork.AppUtils;
import app.artwork.FragmentNavigator;

import com.peldero.frannyplayer.abstracts.BaseActivity;

/**
 * A {@link View.OnClickListener} implementation that opens the favourites screen (destination 107).
 */
public final class PermissionClickListener implements View.OnClickListener {
  public final BaseActivity activity;
  public PermissionClickListener(BaseActivity activity) {this.activity = activity;}

  @Override
  public final void onClick(View view) {
    // Taps that AppUtils.isRapidClick flags are skipped, so rapid repeats do not open the dialog
    // twice.
    if (!AppUtils.isRapidClick()) {
      FragmentNavigator.setPlayerMode(activity.getSupportFragmentManager(), 107);
    }
  }
}
