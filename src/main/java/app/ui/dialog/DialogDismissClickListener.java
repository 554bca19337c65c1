package app.ui.dialog;

import android.view.View;

/**
 * Click listener that calls D0 on its SleepTimerDialog with both flags false.
 */
public final class DialogDismissClickListener implements View.OnClickListener {
    public final SleepTimerDialog dialog;

    public DialogDismissClickListener(SleepTimerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.D0(false, false);
    }
}
