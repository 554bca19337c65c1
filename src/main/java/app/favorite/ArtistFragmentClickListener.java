/*
 * Click handler that passes every click straight to the artist fragment's onEnd method, whichever
 * view was clicked.
 */
package app.favorite;

import android.view.View;

import com.peldero.frannyplayer.fragments.subs.ArtistFragment;

public final class ArtistFragmentClickListener implements View.OnClickListener {
    public final ArtistFragment fragment;

    public ArtistFragmentClickListener(ArtistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onEnd();
    }
}
