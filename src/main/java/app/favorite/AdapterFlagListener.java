/*
 * On a finger lift in the recycler view, sets the adapter's settling flag so that scheduleRefresh
 * posts sortTask next.
 */
package app.favorite;

import com.peldero.frannyplayer.views.MyRecyclerView;

public final class AdapterFlagListener implements MyRecyclerView.ActionUpListener {
	public final FavoriteAdapter2 adapter;
	@Override
	public final void onActionUp() {
		adapter.settling = true;
	}
	public AdapterFlagListener(FavoriteAdapter2 adapter) {
		this.adapter = adapter;
	}
}
