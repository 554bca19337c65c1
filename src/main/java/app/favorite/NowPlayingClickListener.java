/*
 * Starts voice search from the search screen: it hides the soft keyboard, then asks MainActivity
 * to show voice search for saved languages with true.
 */
package app.favorite;

import android.view.View;

import app.artwork.AppUtils;

import com.peldero.frannyplayer.activities.MainActivity;

public final class NowPlayingClickListener implements View.OnClickListener {
    public final SearchFragment activity;

    @Override
    public final void onClick(View view) {
        SearchFragment searchFragment = this.activity;
        // When the fragment is detached, getActivity() gives null and the instanceof test fails,
        // so the tap does nothing.
        if (searchFragment.getActivity() instanceof MainActivity) {
            AppUtils.hideKeyboard(searchFragment.getActivity());
            ((MainActivity) searchFragment.getActivity()).showVoiceSearchForSavedLanguages(true);
        }
    }

    public NowPlayingClickListener(SearchFragment searchFragment) {
        this.activity = searchFragment;
    }
}
