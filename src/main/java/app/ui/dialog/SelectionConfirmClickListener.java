package app.ui.dialog;

import android.view.View;

import app.artwork.SettingsPrefs;

import com.peldero.frannyplayer.activities.MainActivity;

/**
 * Works only inside MainActivity. A checked box stores equalizer type 1 before
 * openEqualizerWhenReady runs, so the confirmation already sees it.
 */
public final class SelectionConfirmClickListener implements View.OnClickListener {
	private final SelectionDialog dialog;

	public SelectionConfirmClickListener(SelectionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		SelectionDialog dialog = this.dialog;
		if (dialog.getActivity() instanceof MainActivity) {
			if (dialog.sleepCheckBox != null && dialog.sleepCheckBox.isChecked()) {
				SettingsPrefs.setEqualizerType(1);
			}
			((MainActivity) dialog.getActivity()).openEqualizerWhenReady();
		}
	}
}
