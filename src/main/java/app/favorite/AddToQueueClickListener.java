/*
 * Undo action for a song removed from a playlist. When tapped, it dismisses the fragment's
 * snackbar and puts the removed song back into the adapter's list at its old index. Half a second
 * later it runs an AddToPlaylistTask for that song. PlaylistMemberRunnable builds it with the
 * removed song and the position it had.
 */
package app.favorite;

import android.view.View;

import app.audio.library.Song;
import app.artwork.AppUtils;

public final class AddToQueueClickListener implements View.OnClickListener {
    public final FavoriteAdapter2 adapter;
    public final FavoriteFragment2 holder;
    public final int position;
    public final Song track;

    @Override
    public final void onClick(View view) {
        FavoriteAdapter2 favoriteAdapter = this.adapter;
        FavoriteFragment2 favoriteFragment = this.holder;
        Song song = this.track;
        int i = this.position;
        // A rapid repeat tap is dropped, so the song is not inserted a second time.
        if (!AppUtils.isRapidClick()) {
            if (favoriteFragment.snackBarWindow != null) {
                favoriteFragment.snackBarWindow.dismiss();
            }
            if (favoriteAdapter.items != null) {
                // The saved index must still be no greater than the list's size; for example, a
                // song taken from index 3 goes back in front of the item now at 3.
                favoriteAdapter.items.add(i, song);
                // notify the list of the restored item
                favoriteAdapter.notifyItemRangeInserted(i, 1);
                // Without a live RecyclerView the row reappears on screen, but no
                // AddToPlaylistTask is scheduled.
                if (favoriteAdapter.recyclerRef != null && favoriteAdapter.recyclerRef.get() != null) {
                    Runnable task = new AddToPlaylistTask(favoriteAdapter, song);
                    favoriteAdapter.pendingTasks.add(task);
                    favoriteAdapter.recyclerRef.get().postDelayed(task, 500);
                }
            }
        }
    }

    public AddToQueueClickListener(FavoriteAdapter2 favoriteAdapter2, FavoriteFragment2 favoriteFragment2, Song song, int i) {
        this.adapter = favoriteAdapter2;
        this.holder = favoriteFragment2;
        this.track = song;
        this.position = i;
    }
}
