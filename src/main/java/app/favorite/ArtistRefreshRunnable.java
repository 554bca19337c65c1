package app.favorite;

/**
 * Wraps queue.scheduleScroll() as a Runnable so the refresh can be run later.
 */
public final class ArtistRefreshRunnable implements Runnable {
    public final FavoriteAdapter queue;

    public ArtistRefreshRunnable(FavoriteAdapter queueRef) {
        this.queue = queueRef;
    }

    @Override
    public final void run() {
        queue.scheduleScroll();
    }
}
