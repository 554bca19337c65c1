package app.ui.dialog;

import android.view.View;

/**
 * Click listener that calls dismiss() on its SleepTimerDialog.
 */
public final class DialogDismissClickListener implements View.OnClickListener {
    public final SleepTimerDialog dialog;

    public DialogDismissClickListener(SleepTimerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
