/*
 * Restores a playlist's order and spreads the change. It sorts the adapter's items by sortOrder,
 * rebuilds the playback queue from them, and redraws the list. It then posts four events: refresh
 * the pager adapter, update the notification, stop the color animation, and update the UI.
 */
package app.favorite;

import app.event.AppEvent;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.playback.PlaybackQueue;

import java.util.Collections;

public final class SortAndNotifyRunnable implements Runnable {
    public final FavoriteAdapter2 adapter;

    @Override
    public final void run() {
        FavoriteAdapter2 favoriteAdapter = this.adapter;
        // Needs both the list and the playlist; with either one null, nothing is sorted or posted.
        if (favoriteAdapter.items != null && favoriteAdapter.playlist != null) {
            // Sorting comes before refreshQueue so the queue takes the sorted order; sortOrder
            // values 3, 1, 2 become 1, 2, 3.
            Collections.sort(favoriteAdapter.items, TrackOrderComparator.INSTANCE);
            PlaybackQueue.refreshQueue(favoriteAdapter.items, favoriteAdapter.playlist.title, favoriteAdapter.playlist.id);
            // notify the list that its data changed
            favoriteAdapter.notifyDataSetChanged();
            AppEvent.post("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER");
            PlaybackEvent.post("EventsToPlayer.UPDATE_NOTIFICATION");
            UiEvent.post("EventsToUI.CEASE_COLOR_ANIMATION");
            UiEvent.post("EventsToUI.UPDATE_UI");
        }
    }

    public SortAndNotifyRunnable(FavoriteAdapter2 favoriteAdapter2) {
        this.adapter = favoriteAdapter2;
    }
}
