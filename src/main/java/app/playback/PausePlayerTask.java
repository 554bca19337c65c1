package app.playback;

/**
 * Calls {@code updatePlayCount(false)} on the given {@link PlaybackController}.
 */
public final class PausePlayerTask implements Runnable {

    public final PlaybackController player;

    public PausePlayerTask(PlaybackController player) {
        this.player = player;
    }

    @Override
    public void run() {
        // The task only forwards to the controller given at construction and holds no state of its
        // own.
        player.updatePlayCount(false);
    }
}
