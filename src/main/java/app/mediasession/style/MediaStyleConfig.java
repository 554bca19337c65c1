package app.mediasession.style;

import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

/**
 * Media style settings: the session token and the actions shown in compact view.
 */
public class MediaStyleConfig extends NotificationCompat.Style {

    public MediaSessionCompat.Token token;
    public int[] compactActionIndices;

    public MediaStyleConfig() {
        // Both fields start null, and applyMediaStyle skips whichever argument is null.
        compactActionIndices = null;
    }
}
