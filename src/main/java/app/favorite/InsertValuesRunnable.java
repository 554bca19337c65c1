/*
 * When run, inserts one ContentValues row at the given URI through the app's ContentResolver, and
 * prints and swallows any exception the insert throws.
 */
package app.favorite;

import android.content.ContentValues;
import android.net.Uri;

import com.peldero.frannyplayer.MyApp;

final public class InsertValuesRunnable implements Runnable {
    public final Uri uri;
    public final ContentValues values;

    public InsertValuesRunnable(Uri uri, ContentValues values) {
        this.uri = uri;
        this.values = values;
    }

    @Override
    public final void run() {
        try {
            MyApp.instance.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
