/*
 * Opens or creates playlists.db at schema version 1 and creates its one table the first time the
 * database is made.
 */
package app.audio.library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the app's own playlists: one row per playlist member in table_playlists.
 */
public class PlaylistsDbHelper extends SQLiteOpenHelper {

	public PlaylistsDbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, "playlists.db", factory, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Every value column is TEXT, so ids and play order come back as strings, and IF NOT
		// EXISTS lets a repeated call pass without error.
		database.execSQL("CREATE TABLE IF NOT EXISTS table_playlists(_id INTEGER PRIMARY KEY,playlist_id TEXT,playlist_name TEXT,audio_id TEXT,play_order TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
}
