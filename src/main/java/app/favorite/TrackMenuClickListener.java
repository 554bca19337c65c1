/*
 * Opens a menu dialog for the host's playlist and does nothing when the view or the playlist is
 * null. Otherwise a MenuDialog built from the album's first song, its title and a
 * FavoriteMenuAction is put in place under the tag "dialog_menu".
 */
package app.favorite;

import android.view.View;

import app.audio.library.Album;
import app.ui.dialog.MenuDialog;
import app.player.util.PlaybackUtils;

public final class TrackMenuClickListener implements View.OnClickListener {

    public final FavoriteFragment2 host;

    public TrackMenuClickListener(FavoriteFragment2 host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        FavoriteFragment2 ref = this.host;
        Album album = ref.playlist;
        if (view == null || album == null) return;

        MenuDialog dialog = MenuDialog.newInstance(13, album.firstSong(), album.title, new FavoriteMenuAction(ref, album, ref));
        PlaybackUtils.replaceFragment(ref.getParentFragmentManager(), "dialog_menu", dialog);
    }
}
