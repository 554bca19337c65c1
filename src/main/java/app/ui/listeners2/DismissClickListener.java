package app.ui.listeners2;

import android.view.View;

import app.event.UiEvent;

/**
 * Exit button handler: asks UI subscribers to refresh, then calls dismiss() on the intro
 * fragment.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final IntroDialogFragment fragment;

    public DismissClickListener(IntroDialogFragment introDialogFragment) {
        this.fragment = introDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        IntroDialogFragment introDialogFragment = this.fragment;
        UiEvent.post("EventsToUI.UPDATE_UI");
        introDialogFragment.dismiss();
    }
}
