/*
 * Opens an artist screen for a song tapped in the search results and passes along the last search
 * query, so the new screen receives it. Clicks that come too soon after another are dropped by
 * AppUtils.isRapidClick.
 */
package app.favorite;

import android.view.View;

import app.artwork.AppUtils;
import app.artwork.FragmentNavigator;
import app.audio.library.Song;
import com.peldero.frannyplayer.fragments.subs.ArtistFragment;

public final class ArtistOpenClickListener implements View.OnClickListener {
    public final SearchFragment.SearchAdapter adapter;
    public final Song song;

    public ArtistOpenClickListener(SearchFragment.SearchAdapter adapter, Song song) {
        this.adapter = adapter;
        this.song = song;
    }

    @Override
    public void onClick(View v) {
        SearchFragment.SearchAdapter adapter = this.adapter;
        Song song = this.song;
        if (!AppUtils.isRapidClick()) {
            // The fragment is held by a weak reference; if it was cleared or is not a
            // SearchFragment, the click does nothing.
            if (adapter.fragmentRef != null && adapter.fragmentRef.get() instanceof SearchFragment) {
                String query = ((SearchFragment) adapter.fragmentRef.get()).lastQuery;
                ArtistFragment fragment = ArtistFragment.newInstance(song, false, query);
                FragmentNavigator.showFragment(adapter.fragmentRef.get().getParentFragmentManager(), fragment, true);
            }
        }
    }
}
