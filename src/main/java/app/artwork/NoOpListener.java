/*
 * Provides one shared AudioQueryHandler.ChangeListener instance that declares no methods.
 */
package app.artwork;

import app.audio.library.AudioQueryHandler;

public final class NoOpListener implements AudioQueryHandler.ChangeListener {

    public static final NoOpListener instance = new NoOpListener();

}
