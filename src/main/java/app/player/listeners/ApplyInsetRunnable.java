/*
 * Runnable posted by LyricFragment to retry applyNotchPadding() after a 50 ms delay.
 */
package app.player.listeners;

public final class ApplyInsetRunnable implements Runnable {
  public final LyricFragment fragment;

  public ApplyInsetRunnable(LyricFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    fragment.applyNotchPadding();
  }
}
