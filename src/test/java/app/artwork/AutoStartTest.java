package app.artwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The auto-start prompt. Its brand switch in MainActivity runs only below Android 11, which the
 * host (sdk 35) cannot run; these follow the parts it joins: the dialog and the
 * maker listeners that open the auto-start screen, trying their components in order.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {

    private AppCompatActivity activity;
    private final AutoStartHelper helper = new AutoStartHelper();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // As on a device, starting a component that is not installed throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void oppoDialogOpensTheFirstStartupScreenThatExists() {
        ComponentName second = new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(second);
        helper.showAutoStartDialog(activity, new OppoSettingsClickListener(helper, activity));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(com.peldero.frannyplayer.R.string.alert_dialog_auto_start_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(second, started.getComponent());
        assertFalse(dialog.isShowing());
    }
}
