package app.favorite;

import android.view.View;

import app.artwork.FragmentNavigator;

import b.l.c.c0;

public final class ActionClickListener implements View.OnClickListener
{
	
	public final EqualizerFragment owner;
	
	
	public ActionClickListener (EqualizerFragment owner)
	{
		this.owner = owner;
	}
	
	/**
	 * Each click passes owner.w() to FragmentNavigator.ensureTabFragment; the clicked view is not
	 * used.
	 */
	@Override public final void onClick (View view)
	{
		c0 transaction = owner.w();
		FragmentNavigator.ensureTabFragment (transaction);
	}
	
}
