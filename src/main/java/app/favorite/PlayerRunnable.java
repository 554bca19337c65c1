/*
 * Runnable that makes the given SongListAdapter rebind every row through notifyDataSetChanged.
 */
package app.favorite;

public final class PlayerRunnable implements Runnable {

    public final SongListAdapter task;

    public PlayerRunnable(SongListAdapter task) {
        this.task = task;
    }

    @Override
    public final void run() {
        SongListAdapter adapter = this.task;
        adapter.notifyDataSetChanged();
    }
}
