package app.player.listeners;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.artwork.AppUtils;

import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;

/**
 * Functional implementation of {@link View.OnClickListener} that swaps the content
 * fragment of the {@link BSContainerFragment} hosting the {@link BottomSheetContent}.
 *
 */
public final class PlayerActionListener implements View.OnClickListener {

    public final ImagePagerAdapter holder;

    /**
     * Creates a new instance of the toggle listener.
     *
     * @param h {@link ImagePagerAdapter}
     */
    public PlayerActionListener(final ImagePagerAdapter h) {
        holder = h;
    }

    @Override
    public final void onClick(final View v) {
        final ImagePagerAdapter adapter = holder;
        final ImagePagerAdapter.Listener callback = adapter.listener;
        if (callback != null) {
            // The adapter listener must be a HostCallback; any other type fails this cast with
            // ClassCastException.
            BottomSheetContent host = ((HostCallback) callback).host;

            // Nothing happens when isRapidClick() reports true.
            if (!AppUtils.isRapidClick()) {
                // The offset is measured before the swap, even when the host's parent fragment is
                // not a BSContainerFragment and no swap follows.
                host.measureBottomOffset();
                Fragment f = host.getParentFragment();
                if (f instanceof BSContainerFragment) {
                    BSContainerFragment fragment = ((BSContainerFragment) f);
                    fragment.swapContentFragment();
                }
            }
        }
    }
}
