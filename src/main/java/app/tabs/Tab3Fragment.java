/*
 * Root fragment for the third pager tab that fills its frame lazily and at most once.
 * onViewCreated and onPagerIdle load when MainActivity.selectedTab is 1, 2 or 3, and onTabSelected
 * only when it is 2. Loading first tries FragmentNavigator's saved fragment and otherwise falls
 * back to a new AlbumFragment.
 */
package app.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.artwork.FragmentNavigator;
import app.ui.handler.ArtistHost;
import app.ui.handler.PagerFragment;
import app.library.list.AlbumFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;

/**
 * Root fragment of the third tab
 */

public class Tab3Fragment extends PagerFragment implements ArtistHost
{
	
	@Override public void onViewCreated (View v, Bundle bundle)
	{
		super.onViewCreated (v, bundle);
		int selectedTab = MainActivity.selectedTab;
		
		if (selectedTab == 1 || selectedTab == 2 || selectedTab == 3)
		{
			loadTabFragment ();
		}
	}
	
	@Override public void onPagerIdle ()
	{
		int selectedTab = MainActivity.selectedTab;
		
		// Same 1–3 range as onViewCreated, checked again once the pager settles.
		if (selectedTab == 1 || selectedTab == 2 || selectedTab == 3)
		{
			loadTabFragment ();
		}
	}
	
	@Override public void onTabSelected ()
	{
		if (MainActivity.selectedTab == 2)
		{
			loadTabFragment ();
		}
	}
	
	public final void loadTabFragment ()
	{
		// pagerIdle works as a done-once latch: each path below sets it, and this class never
		// resets it.
		if (! pagerIdle)
		{
			// Restoring is attempted only when FragmentNavigator last recorded tab 2; when
			// showCurrentFragment returns false, a fresh AlbumFragment is added instead.
			if (FragmentNavigator.lastSelectedTab == 2)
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
			Fragment fragment = new AlbumFragment ();
			fragment.setArguments (new Bundle ());
			transaction.replace (R.id.tab3_root_frame, fragment, null);
			// commitAllowingStateLoss lets the replace go through even after the host has saved
			// its state, where commit would throw.
			transaction.commitAllowingStateLoss ();
			
			pagerIdle = true;
		}
	}
	
	@Override public View onCreateView (LayoutInflater inflater, ViewGroup group, Bundle bundle)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		return inflater.inflate (R.layout.fragment_tab3_root, group, false);
	}
	
}
