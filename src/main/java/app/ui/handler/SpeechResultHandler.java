/*
 * Takes the voice recognizer's result and posts the first match as a SPEECH_RECOGNIZER_RESULTS app
 * event for the adapter. It then posts an UNMUTE playback event.
 */
package app.ui.handler;

import android.app.Activity;
import android.content.Intent;

import app.event.AppEvent;
import app.event.PlaybackEvent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.peldero.frannyplayer.abstracts.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Handles the {@link Intent} extras on voice recognizer result.
 */
public final class SpeechResultHandler implements ActivityResultCallback {
  public final BaseActivity activity;
  public SpeechResultHandler(BaseActivity activity) {this.activity = activity;}

  @Override
  public final void onActivityResult(Object result) {
    final ActivityResult activityResult = (ActivityResult) result;
    if (activityResult.getResultCode() == Activity.RESULT_OK) {
      final Intent data = activityResult.getData();
      if (data != null) {
        final ArrayList<String> matches = data.getStringArrayListExtra("android.speech.extra.RESULTS");
        // A null or empty match list posts nothing to the adapter.
        if (matches != null && !matches.isEmpty()) {
          final String text = matches.get(0);
          EventBus.getDefault().post(new AppEvent("EventsToAdapter.SPEECH_RECOGNIZER_RESULTS", text));
        }
      }
    }
    // Runs for every result code, so playback is unmuted after a cancel or a failure too.
    PlaybackEvent.post("EventsToPlayer.UNMUTE");
  }
}
