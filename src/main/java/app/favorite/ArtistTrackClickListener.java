/*
 * Opens an ArtistFragment for the song of a tapped search result, created with the flag true and
 * the SearchFragment's lastQuery. It is shown through the fragment's parent fragment manager.
 */
package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.artwork.FragmentNavigator;
import app.audio.library.Song;
import com.peldero.frannyplayer.fragments.subs.ArtistFragment;

public final class ArtistTrackClickListener implements View.OnClickListener {
    public final SearchFragment.SearchAdapter holder;
    public final Song track;

    @Override
    public final void onClick(View view) {
        SearchFragment.SearchAdapter searchAdapter = this.holder;
        Song song = this.track;
        // Nothing happens on a rapid repeat tap, or when the weak reference is gone or no longer
        // holds a SearchFragment; the instanceof test also rules out null.
        if (!AppUtils.isRapidClick() && searchAdapter.fragmentRef != null && (searchAdapter.fragmentRef.get() instanceof SearchFragment)) {
            FragmentNavigator.showFragment(searchAdapter.fragmentRef.get().getParentFragmentManager(), ArtistFragment.newInstance(song, true, ((SearchFragment) searchAdapter.fragmentRef.get()).lastQuery), true);
        }
    }

    public ArtistTrackClickListener(SearchFragment.SearchAdapter searchAdapter, Song song) {
        this.holder = searchAdapter;
        this.track = song;
    }
}
