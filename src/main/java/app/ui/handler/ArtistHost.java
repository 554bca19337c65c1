package app.ui.handler;

/**
 * Marker for the five tab root fragments, whose child fragment managers hold the list screens.
 */
public interface ArtistHost {
}
