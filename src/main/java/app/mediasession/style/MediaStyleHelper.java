/*
 * Static wrappers around the platform Notification.MediaStyle; applyMediaStyle applies an optional
 * compact-view action index array and an optional support-library session token to the style it is
 * given.
 */
package app.mediasession.style;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * Helpers that configure a platform {@link Notification.MediaStyle}.
 */
public class MediaStyleHelper {

    /**
     * Returns the same style object it receives, so calls can be chained; a null actions array or
     * token leaves that setting untouched.
     */
    public static Notification.MediaStyle applyMediaStyle(Notification.MediaStyle mediaStyle,
            int[] actions, MediaSessionCompat.Token token) {
        if (actions != null) {
            setShowActionsInCompactView(mediaStyle, actions);
        }
        if (token != null) {
            // The compat token's getToken returns an Object that wraps the platform token, so it
            // must be cast to MediaSession.Token.
            setMediaSession(mediaStyle, (MediaSession.Token) token.getToken());
        }
        return mediaStyle;
    }

    public static Notification.MediaStyle createMediaStyle() {
        return new Notification.MediaStyle();
    }

    public static void setNotificationStyle(Notification.Builder builder,
            Notification.Style mediaStyle) {
        builder.setStyle(mediaStyle);
    }

    public static void setMediaSession(Notification.MediaStyle mediaStyle,
            MediaSession.Token token) {
        mediaStyle.setMediaSession(token);
    }

    public static void setShowActionsInCompactView(
            Notification.MediaStyle mediaStyle, int...actions) {
        mediaStyle.setShowActionsInCompactView(actions);
    }
}
