/*
 * Opens the track menu for the clicked view. It passes the fragment's audio, its isArtist flag and
 * the adapter's song list, all read when the click happens rather than when the listener is built.
 */
package app.favorite;

import android.view.View;

import app.player.util.PlaybackUtils;

import com.peldero.frannyplayer.fragments.subs.ArtistFragment;

public final class ArtistClickListener implements View.OnClickListener {

    public final ArtistFragment fragment;

    public ArtistClickListener(ArtistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {

        ArtistFragment af = this.fragment;

        PlaybackUtils.showTrackMenu(
                v,
                af,
                af.audio,
                af.isArtist,
                af.adapter.getSongs()
        );
    }
}
