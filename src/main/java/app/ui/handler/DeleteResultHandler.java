/*
 * Callback for a deletion request. On RESULT_OK it reports success with a toast. On every path it
 * clears activity.pendingDeleteUri, so a later request never sees a stale target.
 */
package app.ui.handler;

import android.app.Activity;
import android.os.Build;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.abstracts.BaseActivity;

/**
 * Handles the result of a file deletion request. On Android 10 the pending
 * file is deleted here once the request was accepted.
 */
public final class DeleteResultHandler implements ActivityResultCallback {
  public final BaseActivity activity;
  public DeleteResultHandler(BaseActivity activity) {this.activity = activity;}

  @Override
  public final void onActivityResult(Object result) {
    final ActivityResult activityResult = (ActivityResult) result;
    if (activityResult.getResultCode() == Activity.RESULT_OK) {
      // On any other API level, nothing is deleted here and only the success toast is shown.
      if (activity.pendingDeleteUri != null && Build.VERSION.SDK_INT == 29) {
        try {
          activity.getContentResolver().delete(activity.pendingDeleteUri, null, null);
        } catch (Exception e) {
          // The failure path clears the URI itself because its return skips the common reset
          // below.
          activity.pendingDeleteUri = null;
          activity.showToast(activity.getString(R.string.toast_delete_failed));
          return;
        }
      }
      activity.showToast(activity.getString(R.string.toast_deleted));
    }
    activity.pendingDeleteUri = null;
  }
}
