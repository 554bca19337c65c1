/*
 * Closes the sleep timer dialog on click, leaving any running timer and its alarm in place.
 */
package app.ui.dialog;

import android.view.View;

/**
 * Dismisses the sleep timer dialog when clicked.
 */
public final class SleepTimerDismissListener implements View.OnClickListener {

    public final SleepTimerDialog dialog;

    public SleepTimerDismissListener(SleepTimerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
