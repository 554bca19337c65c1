/*
 * Opens the playlist screen's menu dialog. The dialog type is chosen from the playlist id, and a
 * PlaylistMenuCallback handles the chosen option.
 */
package app.favorite;

import android.view.View;

import app.player.util.PlaybackUtils;
import app.ui.dialog.MenuDialog;

public final class MenuClickListener2 implements View.OnClickListener {
    public final PlaylistFragment fragment;

    public MenuClickListener2(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        PlaylistFragment fragment = this.fragment;
        // A null view or a missing playlist opens nothing.
        if (view == null || fragment.playList == null) {
            return;
        }
        final int dialogType;
        // Example: id -2000 gives type 11, id -3000 gives type 12, and any other id, such as 5,
        // gives type 10.
        if (fragment.playList.id == -2000L) {
            dialogType = 11;
        } else {
            dialogType = (fragment.playList.id == -3000L) ? 12 : 10;
        }

        MenuDialog dialog = MenuDialog.newInstance(
                dialogType,
                fragment.playList.firstSong(),
                fragment.playList.title,
                new PlaylistMenuCallback(fragment, fragment.playList, fragment)
        );
        PlaybackUtils.replaceFragment(fragment.getParentFragmentManager(), "dialog_menu", dialog);
    }
}
