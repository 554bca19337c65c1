/*
 * An empty serializable marker type with no fields or behavior.
 */
package app.audio.library;

import java.io.Serializable;

public class SavedState implements Serializable {
}
