/*
 * Dismisses the now-playing fragment when its close button is tapped; the tapped view itself is
 * not used.
 */
package app.ui.listeners2;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    public final NowPlayingFragment fragment;

    public CloseClickListener(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.dismiss();
    }
}
