/*
 * Root fragment for the second pager tab that fills its frame lazily and at most once.
 * onViewCreated and onPagerIdle load when MainActivity.selectedTab is 0, 1 or 2, while
 * onTabSelected reacts only to 1. Loading first tries to restore FragmentNavigator's current
 * fragment and falls back to a new AlbumsFragment.
 */
package app.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.artwork.FragmentNavigator;
import app.ui.handler.ArtistHost;
import app.ui.handler.PagerFragment;
import app.library.list.AlbumsFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;

/**
 * Root fragment of the second tab
 */

public class Tab2Fragment extends PagerFragment implements ArtistHost
{
	
	@Override public void onViewCreated (View v, Bundle bundle)
	{
		super.onViewCreated (v, bundle);
		int selectedTab = MainActivity.selectedTab;
		
		if (selectedTab == 0 || selectedTab == 1 || selectedTab == 2)
		{
			loadTabFragment ();
		}
	}
	
	@Override public void onPagerIdle ()
	{
		int selectedTab = MainActivity.selectedTab;
		
		// Same 0–2 range as onViewCreated, checked again once the pager settles.
		if (selectedTab == 0 || selectedTab == 1 || selectedTab == 2)
		{
			loadTabFragment ();
		}
	}
	
	@Override public void onTabSelected ()
	{
		if (MainActivity.selectedTab == 1)
		{
			loadTabFragment ();
		}
	}
	
	public final void loadTabFragment ()
	{
		// The inherited pagerIdle flag is set on both paths below, so only the first qualifying
		// call does any work.
		if (! pagerIdle)
		{
			// Restoring is attempted only when FragmentNavigator last recorded tab 1; if
			// showCurrentFragment returns false, control falls through to a fresh AlbumsFragment.
			if (FragmentNavigator.lastSelectedTab == 1)
			{
				boolean success = FragmentNavigator.showCurrentFragment (getChildFragmentManager ());
				
				if (success)
				{
					pagerIdle = true;
					return;
				}
			}
			
			FragmentManager ft = getChildFragmentManager ();
			FragmentTransaction transaction = ft.beginTransaction ();
			Fragment fragment = new AlbumsFragment ();
			fragment.setArguments (new Bundle ());
			transaction.replace (R.id.tab2_root_frame, fragment, null);
			// commitAllowingStateLoss avoids the exception that commit throws once the host has
			// saved its state.
			transaction.commitAllowingStateLoss ();
			
			pagerIdle = true;
		}
	}
	
	@Override public View onCreateView (LayoutInflater inflater, ViewGroup group, Bundle bundle)
	{
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate (R.layout.fragment_tab2_root, group, false);
	}
	
}
