/*
 * Refreshes everything after a favorites change. It rebuilds the playback queue from the favorites
 * queue under the favorites title and id -777, redraws the favorites adapter, then posts adapter,
 * notification and UI events in that order.
 */
package app.favorite;

import app.event.AppEvent;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.playback.PlaybackQueue;

public final class NotifyAdaptersRunnable implements Runnable {
    public final FavoriteAdapter adapter;

    public NotifyAdaptersRunnable(FavoriteAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        FavoriteAdapter adapter = this.adapter;
        PlaybackQueue.refreshQueue(FavoriteAdapter.queue, FavoriteAdapter.favoriteTitle, -777L);
        // notify the adapter's observers that the data changed
        adapter.notifyDataSetChanged();
        AppEvent.post("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER");
        PlaybackEvent.post("EventsToPlayer.UPDATE_NOTIFICATION");
        UiEvent.post("EventsToUI.CEASE_COLOR_ANIMATION");
        UiEvent.post("EventsToUI.UPDATE_UI");
    }
}
