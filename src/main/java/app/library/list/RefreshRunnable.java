/*
 * Wraps a call to refreshAlbums on the AlbumAdapter given at construction, so the refresh can be
 * posted or cancelled as one object.
 */
package app.library.list;

import java.util.HashSet;

public final class RefreshRunnable implements Runnable {
    public final AlbumAdapter owner;

    public RefreshRunnable(AlbumAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        AlbumAdapter owner = this.owner;
        HashSet<Long> ids = AlbumAdapter.placeholderIds;
        owner.refreshAlbums();
    }
}
