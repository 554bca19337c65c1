/*
 * Turns system broadcasts into player commands. Audio becoming noisy pauses playback when the
 * pause_headset_unplugged preference is on, which it is by default; a media button key-down maps
 * its key code to a command string posted on the default EventBus.
 */
package com.peldero.frannyplayer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.KeyEvent;

import androidx.preference.PreferenceManager;

import app.common.PrefsWriter;

import app.event.PlaybackEvent;
import app.playback.PlaybackController;

import com.peldero.frannyplayer.MyApp;

import org.greenrobot.eventbus.EventBus;

public class ExternalBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Stays null for unhandled actions and key codes, so nothing is posted for them.
        String eventCommand = null;
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApp.instance);
            if (sp.getBoolean("pause_headset_unplugged", true)) {
                // The player is paused directly as well as through the event; the null check
                // covers the case where no player exists.
                if (PlaybackController.mediaPlayer != null)
                    PlaybackController.mediaPlayer.pause();
                // Posted through PlaybackEvent, so eventCommand stays null and the post at the end
                // is skipped for this action.
                PlaybackEvent.post("EventsToPlayer.PAUSE");
            }
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            if (intent.getExtras() == null)
                return;

            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            if (keyEvent == null) {
                return;
            } else if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            // Key codes not listed here leave eventCommand null.
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    eventCommand = "EventsToPlayer.TOGGLE";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    eventCommand = "EventsToPlayer.UNPAUSE";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    eventCommand = "EventsToPlayer.PAUSE";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    eventCommand = "EventsToPlayer.SKIP";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    eventCommand = "EventsToPlayer.REWIND";
                    break;
            }
        }
        if (eventCommand != null)
            PrefsWriter.postEvent(eventCommand, EventBus.getDefault());
    }
}
