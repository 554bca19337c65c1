/*
 * Pastes the clipboard's first item as text into the edit-lyric dialog's field, replacing what was
 * there. A toast is shown when that item has no text. Nothing happens without an activity, an edit
 * text or a clip.
 */
package app.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import app.event.UiEvent;

import com.peldero.frannyplayer.R;

public final class PasteLyricClickListener implements View.OnClickListener {
	private final EditLyricDialog dialog;

	public PasteLyricClickListener(EditLyricDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		EditLyricDialog dialog = this.dialog;
		if (dialog.getActivity() != null && dialog.editText != null) {
			ClipboardManager clipboard = (ClipboardManager) dialog.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				ClipData clip = clipboard.getPrimaryClip();
				if (clip != null) {
					ClipData.Item item = clip.getItemAt(0);
					if (item != null && item.getText() != null) {
						dialog.editText.setText(item.getText().toString());
					} else {
						UiEvent.showToast(dialog.getString(R.string.alert_no_lyric_to_paste));
					}
				}
			}
		}
	}
}
