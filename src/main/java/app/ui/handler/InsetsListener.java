/*
 * One-shot insets listener that pads the top of the app bar by the larger of the reported top
 * inset and the status bar height. It then detaches itself from the activity's root view, so later
 * inset passes leave the padding alone.
 */
package app.ui.handler;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.artwork.ScreenUtils;

import com.google.android.material.appbar.AppBarLayout;

public final class InsetsListener implements OnApplyWindowInsetsListener {
  public final ThemedActivity activity;
  public final AppBarLayout appBarLayout;

  public InsetsListener(ThemedActivity activity, AppBarLayout appBarLayout) {
    this.activity = activity;
    this.appBarLayout = appBarLayout;
  }

  @Override
  public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
    // Push the app bar below the status bar, then stop listening.
    appBarLayout.setPadding(0, Math.max(insets.getSystemWindowInsetTop(), ScreenUtils.getStatusBarHeight()), 0, 0);
    // Lets the view apply the insets with its default handling before the listener is removed.
    ViewCompat.onApplyWindowInsets(view, insets);
    ViewCompat.setOnApplyWindowInsetsListener(activity.rootView, null);
    return insets;
  }
}
