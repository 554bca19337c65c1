/*
 * Builds two in-memory databases, one through onCreate and one from the version-1 audio_list
 * schema passed through onUpgrade from 1 to 3, and requires both to end with the same number of
 * columns.
 */
package app.audio.library;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioListDbHelperTest {

    private static int columnCount(SQLiteDatabase db) {
        // LIMIT 0 returns no rows but still exposes the column list, so the count reflects the
        // schema alone.
        try (Cursor cursor = db.rawQuery("SELECT * FROM audio_list LIMIT 0", null)) {
            return cursor.getColumnCount();
        }
    }

    @Test
    public void upgradeFromVersionOneReachesTheSchemaOfAFreshInstall() {
        Context context = RuntimeEnvironment.getApplication();
        AudioListDbHelper helper = new AudioListDbHelper(context, null);
        // SQLiteDatabase.create(null) opens a fresh in-memory database, so the helper's own file
        // is never touched and the two schemas stay apart.
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        helper.onCreate(fresh);

        SQLiteDatabase old = SQLiteDatabase.create(null);
        old.execSQL("CREATE TABLE audio_list(_id INTEGER PRIMARY KEY,audio_id TEXT,title TEXT,path TEXT,duration TEXT,album_id TEXT,album_name TEXT,artist_id TEXT,artist_name TEXT,track TEXT,year TEXT,play_order TEXT,is_checked TEXT,count_played TEXT,time_played TEXT)");
        helper.onUpgrade(old, 1, 3);

        assertEquals(columnCount(fresh), columnCount(old));
    }
}
