/*
 * Opens the screen for a tapped playlist row, choosing the screen type by the row's position in
 * PlaylistAdapter's shared list.
 */
package app.library.list;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.artwork.AppUtils;
import app.artwork.FragmentNavigator;
import app.audio.library.Album;
import app.favorite.FavoriteFragment2;

import java.util.ArrayList;

public final class PlaylistClickListener implements View.OnClickListener {
    public final PlaylistAdapter.ViewHolder holder;

    public PlaylistClickListener(PlaylistAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    @Override public void onClick(View v) {// 进入子页面
        // A tap that AppUtils.isRapidClick reports is dropped before any lookup.
        if (AppUtils.isRapidClick()) return;

        ArrayList<Album> playlists = PlaylistAdapter.playlists;
        // The position is checked against the list as it is now, since the row may have moved or
        // been removed since layout, and the host fragment must still be alive.
        if (AppUtils.isValidIndex(playlists.size(), holder.getAdapterPosition()) && holder.adapter.fragmentRef != null && holder.adapter.fragmentRef.get() != null) {
            Album playlist = playlists.get(holder.getAdapterPosition());
            FragmentManager fragmentManager;
            Fragment fragment;
            // the first three entries are the smart playlists
            if (holder.getAdapterPosition() < 3) {
                fragmentManager = holder.adapter.fragmentRef.get().getParentFragmentManager();
                fragment = new app.favorite.PlaylistFragment();
                Bundle arguments = new Bundle();
                arguments.putSerializable("play_list", playlist);
                fragment.setArguments(arguments);
            } else {
                fragmentManager = holder.adapter.fragmentRef.get().getParentFragmentManager();
                fragment = new FavoriteFragment2();
                Bundle arguments = new Bundle();
                arguments.putSerializable("play_list", playlist);
                fragment.setArguments(arguments);
            }
            FragmentNavigator.showFragment(fragmentManager, fragment, false);
        }
    }
}
