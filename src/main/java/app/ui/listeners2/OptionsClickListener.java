/*
 * Opens the track options menu for the tapped row's song, anchored on the tapped view and given
 * the adapter's weak fragment reference.
 */
package app.ui.listeners2;

import android.view.View;

import app.player.util.PlaybackUtils;
import app.playback.PlaybackQueue;

public final class OptionsClickListener implements View.OnClickListener {
    public final NowPlayingAdapter.NowPlayingViewHolder holder;

    public OptionsClickListener(NowPlayingAdapter.NowPlayingViewHolder nowPlayingViewHolder) {
        this.holder = nowPlayingViewHolder;
    }

    @Override
    public final void onClick(View view) {
        NowPlayingAdapter.NowPlayingViewHolder nowPlayingViewHolder = this.holder;
        PlaybackUtils.showTrackOptionsWeak(view, nowPlayingViewHolder.adapter.activityRef, PlaybackQueue.getSongAt(nowPlayingViewHolder.getAdapterPosition()));
    }
}
