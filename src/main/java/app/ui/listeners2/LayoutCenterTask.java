package app.ui.listeners2;

import android.widget.FrameLayout;

/**
 * Posted by IntroDialogFragment.onCreateView after inflation. The views are null-checked because
 * onDestroyView clears them if the view is destroyed before this runs.
 */
public final class LayoutCenterTask implements Runnable {
    public final IntroDialogFragment fragment;

    public LayoutCenterTask(IntroDialogFragment introDialogFragment) {
        this.fragment = introDialogFragment;
    }

    // Centers the content when the scroll view is taller than it, then refreshes the permission UI.
    @Override
    public final void run() {
        IntroDialogFragment introDialogFragment = this.fragment;
        if (introDialogFragment.scrollView != null && introDialogFragment.rootLayout != null && introDialogFragment.scrollView.getHeight() > introDialogFragment.rootLayout.getHeight()) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) introDialogFragment.rootLayout.getLayoutParams();
            // 17 is Gravity.CENTER.
            layoutParams.gravity = 17;
            introDialogFragment.rootLayout.setLayoutParams(layoutParams);
        }
        introDialogFragment.updatePermissionUi();
    }
}
