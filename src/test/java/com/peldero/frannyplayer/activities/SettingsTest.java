/*
 * Drives the settings screen from a running main activity: the drawer's settings item must queue
 * an intent for SettingActivity, and the test builds that activity from the same intent. It then
 * taps rows in a fixed order. After each tap it checks the default shared preferences, the static
 * fade flag on PlaybackController, the dialogs in the fragment manager and the intents Robolectric
 * recorded as started. Every tap goes through click, which advances the main looper around it.
 * Rows in the option dialog's list are reached through row, which forces a layout when the row has
 * no view holder yet.
 */
package com.peldero.frannyplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldero.frannyplayer.HostStart;
import com.peldero.frannyplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.playback.PlaybackController;

/** Drawer settings; a switch row and an option row are stored and acted on; licence text; policy, rate and contact intents. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsAreStoredAndTheAboutRowsOpenTheirScreens() throws Exception {
        // The drawer item does not open settings on screen; Robolectric only records the started
        // intent, which is read back here.
        MainActivity main = HostStart.start();
        HostStart.selectDrawerItem(main, R.id.settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent keeps any extras the main screen put in it, and setup
        // runs the lifecycle through resume so the views exist.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals("App Version : 1.0", ((TextView) settings.findViewById(R.id.app_version)).getText().toString());

        click(settings.findViewById(R.id.volume_fade_in));
        // Both the stored key and the static flag are checked, since the switch has to update each
        // of them.
        assertTrue(prefs.getBoolean("volume_fade_in", false));
        assertTrue(PlaybackController.fadeIn);

        click(settings.findViewById(R.id.menu_style));
        DialogFragment options = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("settings");
        // Position 2 is the third row; the test expects it to store the int 2 and show the label
        // Dark.
        click(row(options.getDialog().findViewById(R.id.recycler_view), 2));
        assertEquals(2, prefs.getInt("settings_menu_style", 0));
        assertEquals("Dark", ((TextView) settings.findViewById(R.id.menu_style_value)).getText().toString());
        // Picking a row must also dismiss the dialog, so the tag lookup is empty afterwards.
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("settings"));

        click(settings.findViewById(R.id.license));
        DialogFragment info = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("DialogInfo");
        // Only the opening words of the licence text are compared, so the rest of the text can
        // change.
        assertTrue(((TextView) info.getDialog().findViewById(R.id.text_view)).getText().toString()
                .startsWith("Open source libraries used by this app"));

        click(settings.findViewById(R.id.policy));
        // getNextStartedActivity consumes one recorded intent per call, so the policy, rate and
        // contact rows must be tapped in this order for each call to see its own intent.
        Intent policy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(settings.getString(R.string.settings_about_policy_url), policy.getDataString());
        click(settings.findViewById(R.id.rate));
        // The expected address is a fixed prefix plus this build's package name, so it follows the
        // application id.
        assertEquals("http://play.google.com/store/apps/details?id=" + settings.getPackageName(),
                shadowOf(settings).getNextStartedActivity().getDataString());
        click(settings.findViewById(R.id.contact_me));
        // The contact row wraps the send intent in a chooser, and the email intent is read back
        // from its EXTRA_INTENT extra.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("contact@mailhost.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** A tap after the app's 500 ms double-tap guard, then the main looper runs past the dialogs' 250 ms delays. */
    private static void click(View view) {
        // Idling before the tap as well as after it keeps consecutive calls more than 500 ms
        // apart, whatever the previous tap left queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // performClick returns true only when a click listener is set, so this also fails on a row
        // with no handler.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Returns the item view at an adapter position, laying the list out first when that position
     * has no view holder.
     */
    private static View row(RecyclerView list, int position) {
        // A dialog's list may not have been laid out yet, and then no position has a view holder.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            // Measures 600 px wide exactly and at most 2000 px tall, then lays out at the measured
            // height so that the rows fitting in that height get bound.
            list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 600, list.getMeasuredHeight());
        }
        // If the position is still unbound, this throws a NullPointerException and the test fails.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
