package app.playback;

/**
 * Unmutes the player and, if playback was requested while it was muted,
 * resumes it.
 */
public final class DeferredPlayTask implements Runnable {

    public final PlaybackController player;

    public DeferredPlayTask(PlaybackController player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.setMuted(false);

        // The flag is cleared before resuming, so a second run of this task does not resume
        // playback again.
        if (player.playingWhenMuted) {
            player.playingWhenMuted = false;
            player.resumePlayback();
        }
    }
}
