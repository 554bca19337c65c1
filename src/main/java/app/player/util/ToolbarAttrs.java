/*
 * Holds one public constant array of twelve integer ids, listed in ascending order.
 */
package app.player.util;

public final class ToolbarAttrs {

    public static final int[] STYLE_ATTRS = {
            16842948, 16842987, 16842993, 2130968948, 2130968949, 2130968950, 2130968961,
            2130968962, 2130969073, 2130969303, 2130969345, 2130969356,
    };

}
