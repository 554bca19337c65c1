/*
 * Reuses one Toast and its TextView, both cached as fields on the PlayService. The first run
 * inflates the layout and stores both there, later runs only replace the text, and every run ends
 * by showing the toast.
 */
package app.playback;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.artwork.ArtworkLoader;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.services.PlayService;

/**
 * Shows a message in the service's custom toast, creating the toast with its
 * rounded background on first use.
 */
public final class ToastTask implements Runnable {

    public final PlayService service;
    public final String message;

    public ToastTask(PlayService service, String message) {
        this.service = service;
        this.message = message;
    }

    @Override
    public void run() {
        // service.toast and service.textView are assigned together in this branch, so a non-null
        // toast means textView is already set for the else branch.
        if (service.toast == null) {
            LinearLayout toastLayout =
                    (LinearLayout) View.inflate(service, R.layout.toast_layout_timer, null);
            View root = toastLayout.findViewById(R.id.root);
            root.setBackground(ArtworkLoader.createRoundedDrawable(-4513391, 10));

            service.textView = toastLayout.findViewById(R.id.toast_view);
            service.textView.setText(message);

            service.toast = new Toast(service.getApplicationContext());
            service.toast.setView(toastLayout);
            service.toast.setDuration(Toast.LENGTH_LONG);
            service.toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            service.textView.setText(message);
        }
        service.toast.show();
    }
}
