package app.ui.listeners2;

import android.app.Dialog;
import android.view.ViewTreeObserver;

public final class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final NowPlayingFragment fragment;

    public WindowFocusListener(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        NowPlayingFragment fragment = this.fragment;
        // Only regaining focus re-applies the flags. If the dialog or its window is null, nothing
        // happens.
        if (hasFocus) {
            Dialog dialog = fragment.getDialog();
            if (dialog != null && dialog.getWindow() != null) {
                // Re-apply sticky immersive full screen after regaining focus.
                fragment.getDialog().getWindow().getDecorView().setSystemUiVisibility(5894);
            }
        }
    }
}
