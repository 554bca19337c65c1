/*
 * Closes the VoiceSearchDialog host on click, using dismissAllowingStateLoss so it still works
 * after state has been saved.
 */
package app.ui.dialog;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {
    public final VoiceSearchDialog host;

    public ConfirmClickListener(VoiceSearchDialog host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.dismissAllowingStateLoss();
    }
}
