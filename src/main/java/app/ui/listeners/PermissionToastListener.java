/*
 * Click listener that shows a long toast saying a permission is required. The media scan activity
 * supplies both the string and the toast context.
 */
package app.ui.listeners;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MediaScanActivity;

public final class PermissionToastListener implements View.OnClickListener {
    public final MediaScanActivity activity;

    public PermissionToastListener(MediaScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Activity ctx = this.activity;
        String message = ctx.getString(R.string.permission_required);
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
    }
}
