package app.player.listeners;

import android.view.View;

import app.artwork.AppUtils;

import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;

/**
 * Functional implementation of {@link View.OnClickListener} that swaps the content
 * fragment of the {@link BSContainerFragment} hosting the {@link BottomSheetContent}.
 *
 */
public final class PlayerActionListener implements View.OnClickListener {

    public final LyricPagerAdapter holder;

    /**
     * Creates a new instance of the toggle listener.
     *
     * @param h {@link LyricPagerAdapter}
     */
    public PlayerActionListener(final LyricPagerAdapter h) {
        holder = h;
    }

    @Override
    public final void onClick(final View v) {
        final LyricPagerAdapter adapter = holder;
        final LyricPagerAdapter.Listener callback = adapter.listener;
        if (callback != null) {
            // The adapter listener must be a HostCallback; any other type fails this cast with
            // ClassCastException.
            BottomSheetContent host = ((HostCallback) callback).host;

            // Nothing happens when isRapidClick() reports true.
            if (!AppUtils.isRapidClick()) {
                // The offset is measured before the swap, even when host.v is not a
                // BSContainerFragment and no swap follows.
                host.measureBottomOffset();
                b.l.c.m f = host.v;
                if (f instanceof BSContainerFragment) {
                    BSContainerFragment fragment = ((BSContainerFragment) f);
                    fragment.swapContentFragment();
                }
            }
        }
    }
}
