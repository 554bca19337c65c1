/*
 * Runnable that sets animateBands to true on the given EqualizerFragment when run.
 */
package app.favorite;

public final class SetFlagRunnable implements Runnable
{
	
	public final EqualizerFragment owner;
	
	public SetFlagRunnable (EqualizerFragment owner)
	{
		this.owner = owner;
	}
	
	@Override public final void run ()
	{
		owner.animateBands = true;
	}
	
}
