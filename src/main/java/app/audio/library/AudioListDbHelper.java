/*
 * Creates and migrates the SQLite table audio_list, which stores one row per song with every
 * column as TEXT. A fresh install gets the full schema from onCreate at version 3. Older database
 * files are brought up to that schema step by step in onUpgrade.
 */
package app.audio.library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AudioListDbHelper extends SQLiteOpenHelper {
	/**
	 * These are the columns added by the step from version 2. onCreate already includes them, so
	 * the two must be changed together.
	 */
	public static final String[] UPGRADE_SQL = new String[]{"ALTER TABLE audio_list ADD COLUMN color_port TEXT;", "ALTER TABLE audio_list ADD COLUMN color_land TEXT;", "ALTER TABLE audio_list ADD COLUMN is_blocked TEXT;"};

	public AudioListDbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		// The factory argument is ignored and null is passed, so the default cursor factory is
		// used.
		super(context, "audio_list.db", null, 3);
		context.getContentResolver();
	}

	public void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE IF NOT EXISTS audio_list(_id INTEGER PRIMARY KEY,audio_id TEXT,title TEXT,path TEXT,duration TEXT,album_id TEXT,album_name TEXT,artist_id TEXT,artist_name TEXT,track TEXT,year TEXT,date_added TEXT,play_order TEXT,is_checked TEXT,count_played TEXT,time_played TEXT,color_port TEXT,color_land TEXT,is_blocked TEXT)");
	}

	public void onOpen(SQLiteDatabase database) {
		super.onOpen(database);
	}

	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Cases fall through so that every later migration is applied as well.
		switch(oldVersion) {
		case 1:
			database.execSQL("ALTER TABLE audio_list ADD COLUMN date_added TEXT;");
		case 2:
			String[] statements = UPGRADE_SQL;
			int count = statements.length;

			for(int index = 0; index < count; ++index) {
				String statement = statements[index];
				database.execSQL(statement);
			}
		default:
		}
	}
}
