package app.player.listeners;

/**
 * Callback implementation for performing operations on the host.
 *
 */
public final class HostCallback implements ImagePagerAdapter.Listener {

    /**
     * PlayerActionListener casts the adapter listener to this type to reach this field.
     */
    public final BottomSheetContent host;

    /**
     * Creates a new Listener with the associated {@link BottomSheetContent}.
     *
     * @param contentFragment {@link BottomSheetContent}
     */
    public HostCallback(final BottomSheetContent contentFragment) {
        host = contentFragment;
    }
}
