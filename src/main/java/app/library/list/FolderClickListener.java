/*
 * Turns a click on an ArtistAdapter row into a FolderFragment for the string at that row, passed
 * as the "folder" argument. Rapid clicks and stale positions are ignored, and nothing opens once
 * the adapter's weak fragment reference is empty.
 */
package app.library.list;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.artwork.AppUtils;
import app.artwork.FragmentNavigator;
import app.favorite.FolderFragment;

import java.lang.ref.WeakReference;

public final class FolderClickListener implements View.OnClickListener {
    public final ArtistAdapter.ArtistViewHolder holder;

    public FolderClickListener(ArtistAdapter.ArtistViewHolder holder) {
        this.holder = holder;
    }

    @Override public void onClick(View v) {
        if (!AppUtils.isRapidClick() && AppUtils.isValidIndex(holder.adapter.artists.size(), holder.getAdapterPosition())) {
            WeakReference<Fragment> fragmentRef = holder.adapter.fragment;
            // The new screen is shown through the host fragment's parent manager, so without a
            // live host there is nowhere to show it.
            if (fragmentRef != null && fragmentRef.get() != null) {
                FragmentManager manager = holder.adapter.fragment.get().getParentFragmentManager();
                String folder = holder.adapter.artists.get(holder.getAdapterPosition());
                Fragment fragment = new FolderFragment();
                Bundle arguments = new Bundle();
                arguments.putString("folder", folder);
                fragment.setArguments(arguments);
                FragmentNavigator.showFragment(manager, fragment, false);
            }
        }
    }
}
