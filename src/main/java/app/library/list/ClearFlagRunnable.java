package app.library.list;

/**
 * When run, this clears the owner adapter's directLoad flag.
 */
public final class ClearFlagRunnable implements Runnable {

	// Fields

	public final AlbumAdapter owner;

	// Constructors

	public ClearFlagRunnable(AlbumAdapter adapter) {
		owner = adapter;
	}

	// Methods

	@Override public void run() {
		owner.directLoad = false;
	}

}
