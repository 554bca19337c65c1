package app.favorite;

import android.view.View;

import app.artwork.FragmentNavigator;
import androidx.fragment.app.FragmentManager;


public final class ActionClickListener implements View.OnClickListener
{
	
	public final EqualizerFragment owner;
	
	
	public ActionClickListener (EqualizerFragment owner)
	{
		this.owner = owner;
	}
	
	/**
	 * Each click passes owner.getParentFragmentManager() to FragmentNavigator.ensureTabFragment; the clicked view is not
	 * used.
	 */
	@Override public final void onClick (View view)
	{
		FragmentManager transaction = owner.getParentFragmentManager();
		FragmentNavigator.ensureTabFragment (transaction);
	}
	
}
