/*
 * Shared callback for launches whose outcome needs no handling. It has no instance state, so the
 * single INSTANCE can serve any number of registrations.
 */
package app.ui.handler;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.peldero.frannyplayer.abstracts.BaseActivity;

/**
 * Callback that ignores the activity result.
 */
public final class NoopResultHandler implements ActivityResultCallback {
  public static final NoopResultHandler INSTANCE = new NoopResultHandler();

  @Override
  public final void onActivityResult(Object result) {
    final ActivityResult activityResult = (ActivityResult) result;
  }
}
