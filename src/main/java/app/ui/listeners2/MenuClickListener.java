package app.ui.listeners2;

import android.view.View;

import com.peldero.frannyplayer.activities.MainActivity;

/**
 * Grant button handler. It acts only when getActivity() is a MainActivity; a null result fails
 * instanceof, so the tap is ignored.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final IntroDialogFragment fragment;

    public MenuClickListener(IntroDialogFragment introDialogFragment) {
        this.fragment = introDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        IntroDialogFragment introDialogFragment = this.fragment;
        if (introDialogFragment.getActivity() instanceof MainActivity) {
            ((MainActivity) introDialogFragment.getActivity()).requestStoragePermission();
        }
    }
}
