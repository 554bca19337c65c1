/*
 * Sets the adapter's pendingRefresh flag when the custom recycler view reports an action-up, which
 * ends the adapter's postRefresh polling loop.
 */
package app.ui.listeners2;

public final class ActionUpListener implements com.peldero.frannyplayer.views.MyRecyclerView.ActionUpListener {
    public final NowPlayingAdapter adapter;

    public ActionUpListener(NowPlayingAdapter nowPlayingAdapter) {
        this.adapter = nowPlayingAdapter;
    }

    @Override
    public final void onActionUp() {
        this.adapter.pendingRefresh = true;
    }
}
