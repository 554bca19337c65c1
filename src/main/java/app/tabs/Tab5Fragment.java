/*
 * Root fragment for the fifth pager tab that fills its frame lazily and at most once.
 * onViewCreated loads when MainActivity.selectedTab is 3 or 4, onPagerIdle when it is 2, 3 or 4,
 * and onTabSelected only when it is 4. Loading first tries FragmentNavigator's saved fragment and
 * falls back to a new PlaylistFragment.
 */
package app.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.artwork.FragmentNavigator;
import app.ui.handler.ArtistHost;
import app.ui.handler.PagerFragment;
import app.library.list.PlaylistFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;

/**
 * Root fragment of the fifth tab
 */

public class Tab5Fragment extends PagerFragment implements ArtistHost
{
	
	@Override public void onViewCreated (View v, Bundle bundle)
	{
		super.onViewCreated (v, bundle);
		int selectedTab = MainActivity.selectedTab;
		
		if (selectedTab == 3 || selectedTab == 4)
		{
			loadTabFragment ();
		}
	}
	
	@Override public void onPagerIdle ()
	{
		int selectedTab = MainActivity.selectedTab;
		
		// This range also includes 2, so a settled pager on the third tab can trigger the load
		// here, whereas onViewCreated would not.
		if (selectedTab == 2 || selectedTab == 3 || selectedTab == 4)
		{
			loadTabFragment ();
		}
	}
	
	@Override public void onTabSelected ()
	{
		if (MainActivity.selectedTab == 4)
		{
			loadTabFragment ();
		}
	}
	
	public final void loadTabFragment ()
	{
		// pagerIdle is set on both paths below, so later calls return without touching the child
		// fragment manager.
		if (! pagerIdle)
		{
			// Restoring is attempted only when FragmentNavigator last recorded tab 4; if
			// showCurrentFragment fails, a fresh PlaylistFragment is added instead.
			if (FragmentNavigator.lastSelectedTab == 4)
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
			Fragment fragment = new PlaylistFragment ();
			fragment.setArguments (new Bundle ());
			transaction.replace (R.id.tab5_root_frame, fragment, null);
			// commitAllowingStateLoss permits the replace after the host has saved its state,
			// where commit would throw.
			transaction.commitAllowingStateLoss ();
			
			pagerIdle = true;
		}
	}
	
	@Override public View onCreateView (LayoutInflater inflater, ViewGroup group, Bundle bundle)
	{
		return inflater.inflate (R.layout.fragment_tab5_root, group, false);
	}
	
}
