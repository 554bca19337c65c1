/*
 * Builds and posts the playback notification for PlayService and ties its buttons to player
 * commands. updateRemoteViews fills custom views with song text, artwork, colours and
 * theme-matched button bitmaps; on API 26 and up the favourite state is shown through notification
 * actions built by updateNotificationActions, below that it is drawn into the views.
 * postNotification shows the notification, promotes the service to the foreground while playing,
 * and below Android 11 leaves the foreground when not playing. Button taps reach the nested
 * receivers through broadcast PendingIntents, and each receiver posts one event string.
 */
package com.peldero.frannyplayer.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.event.PlaybackEvent;
import app.audio.library.ArtworkHolder;
import app.audio.library.Song;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;
import app.artwork.ScreenUtils;
import app.artwork.ArtworkLoader;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class PlayNotification {
    /**
     * One id is used for notify and startForeground, so each posted notification replaces the
     * foreground one.
     */
    private static final int NOTIFICATION_ID = 101;
    /**
     * Assigned outside this class; setButtonClickIntent skips either view while it is null.
     */
    public RemoteViews collapsedViews;
    public RemoteViews expandedViews;
    public Context context = MyApp.instance;
    /**
     * Weak reference, so it does not keep the service from being collected; each use checks get()
     * for null.
     */
    public WeakReference<PlayService> serviceRef;
    /**
     * Static cache filled on the first call to isServiceForeground.
     */
    public static ActivityManager activityManager;
    /**
     * Assigned outside this class; updateNotificationActions returns without posting while it is
     * null.
     */
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Static; postNotification does nothing while it is null.
     */
    public static NotificationManager notificationManager;
    /**
     * Set from artwork.loaded in updateRemoteViews and read by updateFavoriteButton, so favourite
     * icons follow the theme of the last views update.
     */
    public boolean isLightTheme;

    public PlayNotification(PlayService service) {
        this.serviceRef = new WeakReference<>(service);
    }

    public final void updateRemoteViews(RemoteViews views, Song song, ArtworkHolder artwork, boolean inlineVolumeSlider) {
        // Does nothing unless views, song and artwork are all non-null; light colours and icons
        // are used when artwork.loaded is true, dark ones otherwise.
        if (views != null && song != null && artwork != null) {
            views.setImageViewBitmap(R.id.overlap_view, artwork.bitmap);
            isLightTheme = artwork.loaded;
            int normalText = ContextCompat.getColor(MyApp.instance, isLightTheme ?
                    R.color.textColor :
                    R.color.textColorDark);
            int secondaryText = ContextCompat.getColor(MyApp.instance, isLightTheme ?
                    R.color.subTextColor :
                    R.color.subTextColorDark);
            views.setInt(R.id.text_artist, "setTextColor", secondaryText);
            views.setInt(R.id.text_title, "setTextColor", normalText);
            views.setInt(R.id.background, "setBackgroundColor", artwork.colorIndex);
            // With a font scale above 1, text sizes are set in pixels from
            // ScreenUtils.getLargeTextSize instead of the layout's defaults.
            if (ScreenUtils.getFontScale() > 1) {
                views.setTextViewTextSize(R.id.text_artist, TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getLargeTextSize(13));
                views.setTextViewTextSize(R.id.text_title, TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getLargeTextSize(15));
                if (inlineVolumeSlider)
                    views.setTextViewTextSize(R.id.text_info, TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getLargeTextSize(12));
            }
            views.setTextViewText(R.id.text_artist, song.artistName);
            views.setTextViewText(R.id.text_title, song.title);
            views.setImageViewBitmap(R.id.image_view, artwork.landscapeBitmap);

            int playPauseDrawable, playPauseDescription, prevDrawable, nextDrawable;
            // While playing, the centre button shows the pause icon and description; otherwise the
            // play ones.
            if (PlaybackController.isPlaying()) {
                playPauseDrawable = isLightTheme ? R.drawable.ic_play_mini_button_pause_light :
                        R.drawable.ic_play_mini_button_pause_dark;
                playPauseDescription = R.string.content_description_button_pause;
            } else {
                playPauseDrawable = isLightTheme ? R.drawable.ic_play_mini_button_play_light :
                        R.drawable.ic_play_mini_button_play_dark;
                playPauseDescription = R.string.content_description_button_play;
            }
            prevDrawable = isLightTheme ? R.drawable.ic_play_mini_button_prev_light :
                    R.drawable.ic_play_mini_button_prev_dark;
            nextDrawable = isLightTheme ? R.drawable.ic_play_mini_button_next_light :
                    R.drawable.ic_play_mini_button_next_dark;

            views.setContentDescription(R.id.button_play, MyApp.getResourceString(playPauseDescription));
            views.setImageViewBitmap(R.id.button_prev, ArtworkLoader.loadButtonBitmap(prevDrawable));
            views.setImageViewBitmap(R.id.button_play, ArtworkLoader.loadButtonBitmap(playPauseDrawable));
            views.setImageViewBitmap(R.id.button_next, ArtworkLoader.loadButtonBitmap(nextDrawable));

            // The info line and favourite button are refreshed only when inlineVolumeSlider is
            // true.
            if (inlineVolumeSlider) {
                views.setInt(R.id.text_info, "setTextColor", secondaryText);
                // The +1 turns the queue index into a position counted from 1, e.g. index 2 in a
                // queue of 10 shows "3/10" after the app name.
                views.setTextViewText(R.id.text_info,
                        context.getString(R.string.app_name) + " " +
                                (PlaybackQueue.indexOfCurrentSong() + 1) +
                                "/" + PlaybackQueue.queueSize());
                updateFavoriteButton(song, views);
            }
        }
    }

    public final void updateNotificationActions(Song song) {
        // Without a builder there is nothing to rebuild, so no notification is posted.
        if (notificationBuilder == null) return;
        // The notification is built first and its actions array is replaced afterwards, so any
        // actions set on the builder are discarded.
        Notification notification = notificationBuilder.build();

        // Prev
        PendingIntent pendingIntentPrev = createButtonIntent(NotificationPrevButtonReceiver.class);
        Notification.Action prevAction = new Notification
                .Action.Builder(R.drawable.ic_play_mini_button_prev_light, "Prev", pendingIntentPrev)
                .build();
        // Play
        int iconResPlay;
        // Actions always use the light icons, whatever isLightTheme holds.
        if (PlaybackController.isPlaying()) {
            iconResPlay = R.drawable.ic_play_mini_button_pause_light;
        } else {
            iconResPlay = R.drawable.ic_play_mini_button_play_light;
        }
        String labelPlay;
        if (PlaybackController.isPlaying()) {
            labelPlay = "Pause";
        } else {
            labelPlay = "Play";
        }
        PendingIntent pendingIntentPlay = createButtonIntent(NotificationPlayButtonReceiver.class);
        Notification.Action playAction = new Notification
                .Action.Builder(iconResPlay, labelPlay, pendingIntentPlay)
                .build();
        // Next
        PendingIntent pendingIntentNext = createButtonIntent(NotificationNextButtonReceiver.class);
        Notification.Action nextAction = new Notification
                .Action.Builder(R.drawable.ic_play_mini_button_next_light, "Next", pendingIntentNext)
                .build();
        // Favorite
        int iconResFav = song.checked ? R.drawable.ic_play_favorite_filled_light : R.drawable.ic_play_favorite_outlined_light;
        String labelFav = song.checked ? "Dislike" : "Like";
        PendingIntent pendingIntentFav = createButtonIntent(NotificationFavoriteButtonReceiver.class);
        Notification.Action favAction = new Notification.Action
                .Builder(iconResFav, labelFav, pendingIntentFav)
                .build();
        // This array order is the order in which the four actions appear.
        notification.actions = new Notification.Action[]{prevAction, playAction, nextAction, favAction};
        postNotification(notification);
    }

    public final void postNotification(Notification notification) {
        try {
            // With no manager nothing is shown and the service's foreground state is left
            // unchanged.
            if (notificationManager != null) {
                notificationManager.notify(NOTIFICATION_ID, notification);
                String sd = PlaybackQueue.allListTitle;
                if (PlaybackController.isPlaying()) {
                    // Promotes only when the running-services scan reports the service as not
                    // foreground; startServiceCompat runs before startForeground.
                    if (!isServiceForeground()) {
                        if (serviceRef != null && serviceRef.get() != null && notification != null) {
                            serviceRef.get().startServiceCompat();
                            serviceRef.get().startForeground(NOTIFICATION_ID, notification);
                        }
                    }
                } else {
                    // stopForeground(false) leaves the foreground state but keeps the notification
                    // on screen; on Android 11 and up the service stays in the foreground here.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        if (serviceRef != null && serviceRef.get() != null) {
                            serviceRef.get().stopForeground(false);
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            // Failures from notify or the foreground calls are printed and swallowed, so callers
            // never see them.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the foreground flag of the first running service whose class name is PlayService's;
     * false when none matches or no ActivityManager is available.
     */
    public final boolean isServiceForeground() {
        if (activityManager == null)
            activityManager = (ActivityManager) MyApp.instance.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return false;

        // Integer.MAX_VALUE asks for every running service so the list is not cut short before
        // PlayService appears.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo != null)
                if (PlayService.class.getName().equals(runningServiceInfo.service.getClassName()))
                    return runningServiceInfo.foreground;
        }
        return false;
    }

    public final void updateFavoriteButton(Song song, RemoteViews views) {
        // On API 26 and up the favourite state lives in the notification actions, so views is not
        // used and the notification is rebuilt and posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            updateNotificationActions(song);
        } else {
            // The null checks apply only on this path.
            if (song == null || views == null) return;

            int drawableId;
            int descriptionId;
            if (song.checked) {
                drawableId = isLightTheme ? R.drawable.ic_play_favorite_filled_light :
                        R.drawable.ic_play_favorite_filled_dark;
                descriptionId = R.string.content_description_button_favorite_state_on;
            } else {
                drawableId = isLightTheme ? R.drawable.ic_play_favorite_outlined_light :
                        R.drawable.ic_play_favorite_outlined_dark;
                descriptionId = R.string.content_description_button_favorite_state_off;
            }
            views.setContentDescription(R.id.button_favorite, MyApp.getResourceString(descriptionId));
            views.setImageViewBitmap(R.id.button_favorite, ArtworkLoader.loadButtonBitmap(drawableId));
        }
    }

    public final PendingIntent createButtonIntent(Class<?> cls) {
        // Explicit intent that targets the receiver class directly and carries no action or
        // extras.
        final Intent intent = new Intent(context, cls);
        // Request code 0 and FLAG_IMMUTABLE are shared by every button. The intents still stay distinct
        // because each targets a different receiver class.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Wires one button id in both custom views to a broadcast for the given receiver class.
     */
    public final void setButtonClickIntent(int id, Class<?> cls) {
        final Intent intent = new Intent(context, cls);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // The favourite button is wired only in the expanded view, never in the collapsed one.
        if (collapsedViews != null && id != R.id.button_favorite)
            collapsedViews.setOnClickPendingIntent(id, pendingIntent);
        if (expandedViews != null) {
            expandedViews.setOnClickPendingIntent(id, pendingIntent);
        }
    }

    /**
     * Each nested receiver ignores the intent and posts one fixed command string; the previous
     * button posts REWIND.
     */
    public static class NotificationPrevButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlaybackEvent.post("EventsToPlayer.REWIND");
        }
    }

    /**
     * Posts TOGGLE, so one button both pauses and resumes.
     */
    public static class NotificationPlayButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlaybackEvent.post("EventsToPlayer.TOGGLE");
        }
    }

    /**
     * Posts SKIP for the next button.
     */
    public static class NotificationNextButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlaybackEvent.post("EventsToPlayer.SKIP");
        }
    }

    /**
     * Posts TOGGLE_NOTIFICATION_FAVORITE; whatever handles that event is what changes the song's
     * favourite state.
     */
    public static class NotificationFavoriteButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlaybackEvent.post("EventsToPlayer.TOGGLE_NOTIFICATION_FAVORITE");
        }
    }
}
