/*
 * Handles swipes on the bottom-sheet content: each swipe value goes to MainActivity as a volume
 * adjustment, and a swipe while the swipe guide shows advances the user guide.
 */
package app.player.listeners;

import android.widget.TextView;

import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.views.BSContentLinear;

import app.artwork.AppStatePrefs;
import app.audio.library.Song;
import app.playback.PlaybackQueue;

public final class PlayerSlideListener implements BSContentLinear.OnSwipeListener {
    public final BottomSheetContent player;

    public final void onSwipe(int value) {
        // The swipe value is forwarded only when getActivity() returns a MainActivity.
        if (this.player.getActivity() instanceof MainActivity)
            ((MainActivity) this.player.getActivity()).adjustVolume(value);

        // The guide advances only while its stored state is below 7 and both guide flags are set;
        // clearing those flags at once means the state rises by 1 at most once per shown guide,
        // and the artist text is then restored from the current song.
        if (AppStatePrefs.getUserGuideState() < 7 && this.player.guideShown && this.player.swipeGuideShown) {
            AppStatePrefs.addUserGuideState(1);
            this.player.swipeGuideShown = false;
            this.player.guideShown = false;
            this.player.guideScheduled = true;
            Song song = PlaybackQueue.getCurrentSong();
            TextView swipeGuideTextView = this.player.artistText;

            if (swipeGuideTextView != null && song != null) {
                swipeGuideTextView.setText(song.artistName);
            }
        }
    }

    public PlayerSlideListener(BottomSheetContent player) {
        this.player = player;
    }
}
