/*
 * Feeds intents straight into a new ExternalBroadcastReceiver and records the names of the
 * PlaybackEvents that reach the default EventBus. The test instance registers before each test and
 * unregisters after it, so posted holds only that test's events, in the order they were posted.
 * Each test compares the whole list, so an extra or a missing event fails it.
 */
package com.peldero.frannyplayer.receivers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import androidx.preference.PreferenceManager;

import app.event.PlaybackEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Rules: which media keys and which unplug events become player commands. */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonRulesTest {

    /**
     * With EventBus's default posting mode the subscriber runs inside post, so this list is filled
     * before onReceive returns and no waiting is needed.
     */
    private final List<String> posted = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();

    @Subscribe
    public void onEvent(PlaybackEvent event) {
        posted.add(event.name);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Calls onReceive directly with one KeyEvent wrapped in a MEDIA_BUTTON intent, with no
     * broadcast dispatch involved.
     */
    private void key(int action, int code) {
        new ExternalBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
    }

    @Test
    public void keyPressesMapToCommandsAndReleasesAndOtherKeysAreIgnored() {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        // A key up, a volume key and an intent without a key event must all post nothing; only the
        // five media key downs map to commands.
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        new ExternalBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON));
        assertEquals(List.of("EventsToPlayer.TOGGLE", "EventsToPlayer.UNPAUSE", "EventsToPlayer.PAUSE",
                "EventsToPlayer.SKIP", "EventsToPlayer.REWIND"), posted);
    }

    @Test
    public void unplugPausesUnlessTheSettingIsOff() {
        Intent noisy = new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        new ExternalBroadcastReceiver().onReceive(app, noisy);
        // commit writes synchronously, so the second call reads false. The first call ran with the
        // key absent and still paused.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pause_headset_unplugged", false).commit();
        new ExternalBroadcastReceiver().onReceive(app, noisy);
        assertEquals(List.of("EventsToPlayer.PAUSE"), posted);
    }
}
