/*
 * Creates a PlayService before each test and records the PlaybackEvent and UiEvent names it posts
 * to the default EventBus. The timer's own trigger event is left out, and so are UI events
 * unrelated to sleep or finishing. The tests set the stored alarm_time or the finish-app setting,
 * fire the timer through SleepTimerReceiver or runSleepTimer, and advance the main looper. They
 * then check the order of the events and that alarm_time was reset to -1. The tests that call
 * onBind expect events; the one without it expects none.
 */
package com.peldero.frannyplayer.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import app.event.PlaybackEvent;
import app.event.UiEvent;

import com.peldero.frannyplayer.receivers.SleepTimerReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Rules: what the service does when the sleep timer's alarm fires, with and without closing the app. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerRulesTest {

    private final List<String> posted = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();
    private PlayService service;

    @Subscribe
    public void onPlayer(PlaybackEvent event) {
        // The trigger event is dropped, so the lists show only how the service reacts to it.
        if (!event.name.equals("EventsToPlayer.SLEEP_TIMER_TRIGGERED")) posted.add(event.name);
    }

    @Subscribe
    public void onUi(UiEvent event) {
        if (event.name.contains("SLEEP") || event.name.contains("FINISH")) posted.add(event.name);
    }

    @Before
    public void startService() {
        service = Robolectric.buildService(PlayService.class).create().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        // The service was only created, never started through the system, so it is destroyed by
        // hand and the next test gets a new one.
        service.onDestroy();
    }

    private void alarmTime(long t) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("alarm_time", t).commit();
    }

    private long alarmTime() {
        return PreferenceManager.getDefaultSharedPreferences(app).getLong("alarm_time", 0);
    }

    @Test
    public void alarmWithNothingPlayingCountsDownFiveSecondsThenStopsAndClosesTheApp() {
        service.onBind(new Intent());
        // alarm_time is set to some value so that its reset to -1 can be seen.
        alarmTime(123L);
        new SleepTimerReceiver().onReceive(app, new Intent());
        // At 4900 ms nothing has been posted, but alarm_time is already -1: the reset happens when
        // the alarm fires, while the stop waits for the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(List.of(), posted);
        assertEquals(-1L, alarmTime());
        // At 5100 ms in total the countdown has passed, and the events must come in this order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of("EventsToPlayer.STOP", "EventsToUI.SLEEP_TIMER_END", "EventsToUI.FINISH_AFFINITY"), posted);
    }

    @Test
    public void afterTheLastTrackItStopsAtOnceAndKeepsTheAppWhenCloseIsOff() {
        service.onBind(new Intent());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sleep_timer_finish_app", false).commit();
        // The events are posted at once with no looper idle, and FINISH_AFFINITY is missing
        // because closing the app is turned off.
        service.runSleepTimer(true);
        assertEquals(List.of("EventsToPlayer.STOP", "EventsToUI.SLEEP_TIMER_END"), posted);
    }

    @Test
    public void withNoClientAndNothingPlayingOnlyTheStoredTimeIsReset() {
        alarmTime(123L);
        service.runSleepTimer(false);
        // 6000 ms is past any five-second countdown, yet nothing is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(List.of(), posted);
        assertEquals(-1L, alarmTime());
    }
}
