/*
 * On a long press inside MainActivity, opens voice search unless the visible sub-fragment is a
 * duplicate or equalizer screen. In those two cases it posts a toast that names the screen
 * instead. The press is always consumed, even outside MainActivity, where nothing happens.
 */
package app.player.listeners;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.event.UiEvent;
import app.favorite.DuplicateFragment;
import app.favorite.EqualizerFragment;
import app.artwork.FragmentNavigator;
import app.artwork.ItemViewHelper;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementation of the {@link View.OnLongClickListener} that opens voice search,
 * or shows a toast when the current screen does not support it.
 *
 */
public final class VoiceSearchLongClickListener implements View.OnLongClickListener {

    public final BSContainerFragment fragment;

    /**
     * Creates a new LongClick Listener for the specified {@link BSContainerFragment}.
     *
     * @param containerFragment {@link BSContainerFragment}
     */
    public VoiceSearchLongClickListener(final BSContainerFragment containerFragment) {
        fragment = containerFragment;
    }

    @Override
    public final boolean onLongClick(final View v) {
        Fragment f = fragment;
        if (f.getActivity() instanceof MainActivity) {
            boolean shouldSearch = false;
            Activity a = f.getActivity();
            ConcurrentHashMap<Long, String> cache = ItemViewHelper.jamoCache;
            // Stays empty unless one of the two blocking screens is found; it is only used in the
            // toast text.
            String str = "";
            // With no sub-fragment showing, search is allowed without looking up the current
            // fragment.
            if (!MainActivity.subFragmentShowing) {
                shouldSearch = true;
            } else {
                // Only the player fragment found in the support fragment manager decides; any
                // other type there allows search.
                Fragment current = FragmentNavigator.findPlayerFragment(((MainActivity) a).getSupportFragmentManager());
                if (current instanceof DuplicateFragment) {
                    str = a.getString(R.string.duplicate_title);
                } else if (current instanceof EqualizerFragment) {
                    str = a.getString(R.string.equalizer);
                } else {
                    shouldSearch = true;
                }
            }
            if (!shouldSearch) {
                // The toast goes through UiEvent, so it is posted as an event rather than shown
                // here.
                UiEvent.showToast(String.format(a.getString(R.string.voice_search_not_available), str));
            }
            if (shouldSearch) {
                MainActivity m = ((MainActivity) f.getActivity());
                // The argument is false in every path that reaches this call.
                m.showVoiceSearchForSavedLanguages(false);
            }
        }
        // Returning true consumes the long press in every case, so no regular click follows it.
        return true;
    }
}
