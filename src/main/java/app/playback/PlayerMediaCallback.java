/*
 * Routes media session transport commands to the matching PlaybackController methods. Stop
 * releases the player rather than pausing it, and media button intents are left to the base class
 * handling.
 */
package app.playback;

import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;

public class PlayerMediaCallback extends MediaSessionCompat.Callback {

    public final PlaybackController player;

    public PlayerMediaCallback(PlaybackController player) {
        this.player = player;
    }


    @Override
    public void onPlay() {
        player.resumePlayback();
    }

    @Override
    public void onPause() {
        player.pausePlayback();
    }

    @Override
    public void onSkipToPrevious() {
        player.playPrevious();
    }

    @Override
    public void onSkipToNext() {
        player.skipToNext();
    }

    @Override
    public void onStop() {
        player.releasePlayer();
    }

    @Override
    public void onSeekTo(long pos) {
        // The session's long position is narrowed to int before being passed on.
        player.seekTo((int) pos, true);
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        return super.onMediaButtonEvent(mediaButtonEvent);
    }

}
