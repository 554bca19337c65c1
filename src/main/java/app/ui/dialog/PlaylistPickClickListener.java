/*
 * Handles a tap on a MenuDialog row. Rows the adapter's variant marks as empty only show a toast.
 * Other rows report the adapter's menu type and the position to the dialog's listener, then close
 * the dialog.
 */
package app.ui.dialog;

import android.view.View;

import app.event.UiEvent;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;

public final class PlaylistPickClickListener implements View.OnClickListener {
    public final MenuDialog.MenuAdapter.MenuViewHolder item;

    public PlaylistPickClickListener(MenuDialog.MenuAdapter.MenuViewHolder menuItem) {
        this.item = menuItem;
    }

    @Override
    public void onClick(View v) {
        int position = item.getAdapterPosition();

        MenuDialog.MenuAdapter adapter = item.adapter;
        int variant = adapter.backgroundAlpha;
        boolean hasContent = true;

        // Variant 1 treats positions 0 to 4 as empty and variant 2 positions 0 to 2. Any other
        // value, 0 included, treats every row as having content, so variant 2 at position 2 gives
        // the toast.
        if(variant != 0) {
            if(variant == 1) {
                if(position < 5) hasContent = false;
            }
            else if(variant == 2) {
                if(position < 3) hasContent = false;
            }
        }

        if(hasContent) {
            // The dialog is taken from the adapter's activityRef at click time and cast to
            // MenuDialog.
            MenuDialog dialog = (MenuDialog) adapter.activityRef.get();
            // The listener is optional. Without it, only dismiss() runs.
            if(dialog.listener != null) {
                MenuDialog.MenuAdapter outerAdapter = item.adapter;
                dialog.listener.onSelect(outerAdapter.menuType, position);
            }
            dialog.dismiss();
        }
        else {
            String message = MyApp.getResourceString(R.string.dialog_playlist_empty);
            UiEvent.showToast(message);
        }
    }
}
