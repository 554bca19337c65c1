/*
 * Exposes two SQLite databases, an audio list table and a playlists table, through one content
 * provider addressed by URI. Each create, read, update and delete method matches the URI against
 * URI_MATCHER to pick the table and, for URIs ending in a numeric segment, limits the work to the
 * row whose _id is that segment. The audio list helper is built in onCreate, while the playlists
 * helper is only created on the first call to getPlaylistsDatabase, so every playlists access goes
 * through that method. insert, update and delete notify observers of the caller's URI (bulkInsert
 * only when it added a row), and query cursors register on that same URI.
 */
package com.peldero.frannyplayer.model;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import app.common.PrefsWriter;
import app.audio.library.AudioListDbHelper;
import app.audio.library.PlaylistsDbHelper;

import com.peldero.frannyplayer.MyApp;

public class AudioListCP extends ContentProvider {
    /**
     * Addresses the whole playlists table; the same URI with a trailing numeric id addresses one
     * row.
     */
    public static final Uri PLAYLISTS_URI =
            Uri.parse("content://com.peldero.pelderoPlayer.model.AudioListCP/playlists_table");
    public static final Uri AUDIO_LIST_URI =
            Uri.parse("content://com.peldero.pelderoPlayer.model.AudioListCP/audio_list_table");
    /**
     * Maps authority plus path to the integer codes below; "#" in a pattern matches one numeric
     * path segment.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * The ONE_ codes mean the URI carries a row id as its last path segment, the ALL_ codes mean
     * it addresses the whole table.
     */
    private static final int ALL_AUDIO_LIST = 1;
    private static final int ONE_AUDIO_LIST = 2;
    private static final int ALL_PLAYLISTS = 3;
    private static final int ONE_PLAYLIST = 4;

    static {
        // Each table is registered with and without a trailing id; any other path yields NO_MATCH
        // and the default branch of every data method throws IllegalArgumentException.
        URI_MATCHER.addURI("com.peldero.pelderoPlayer.model.AudioListCP",
                "audio_list_table", ALL_AUDIO_LIST);

        URI_MATCHER.addURI("com.peldero.pelderoPlayer.model.AudioListCP",
                "audio_list_table/#", ONE_AUDIO_LIST);

        URI_MATCHER.addURI("com.peldero.pelderoPlayer.model.AudioListCP",
                "playlists_table", ALL_PLAYLISTS);

        URI_MATCHER.addURI("com.peldero.pelderoPlayer.model.AudioListCP",
                "playlists_table/#", ONE_PLAYLIST);
    }

    /**
     * Assigned in onCreate, so audio list access relies on onCreate having run first.
     */
    public AudioListDbHelper audioListDbHelper;
    /**
     * Null until getPlaylistsDatabase first runs; read it only through that method.
     */
    public PlaylistsDbHelper playlistsDbHelper;
    /**
     * Taken from the application instance rather than getContext(); used for every change
     * notification and cursor notification URI.
     */
    public ContentResolver contentResolver;

    @Override
    public boolean onCreate() {
        audioListDbHelper = new AudioListDbHelper(getContext(), null);
        contentResolver = MyApp.instance.getContentResolver();
        return false;
    }

    // The playlists database is opened lazily on first use
    public final synchronized SQLiteDatabase getPlaylistsDatabase() {
        // synchronized makes this null check and the creation one step, so concurrent first calls
        // build a single helper.
        if (playlistsDbHelper == null) {
            playlistsDbHelper = new PlaylistsDbHelper(getContext(), null);
        }
        // Called on every access; the writable handle is used for queries as well as writes.
        return playlistsDbHelper.getWritableDatabase();
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] contentValues) {
        // Counts only inserts that returned a row id; an insert returning -1 is skipped rather
        // than ending the batch. Example: five values with one failing insert return 4.
        int numInserted = 0;
        int uriType = URI_MATCHER.match(uri);
        SQLiteDatabase sqlDB;
        switch (uriType) {
            // Only whole-table URIs are accepted here; a URI with a row id falls to the default
            // branch and throws.
            case ALL_AUDIO_LIST: {
                sqlDB = audioListDbHelper.getWritableDatabase();
                sqlDB.beginTransaction();
                try {
                    for (ContentValues cv : contentValues) {
                        long newID = sqlDB.insert("audio_list", null, cv);
                        if (newID != -1)
                            numInserted++;
                    }
                    // Reached only after the whole loop, so an exception mid-loop leaves the
                    // transaction unmarked and endTransaction rolls back every insert of the
                    // batch.
                    sqlDB.setTransactionSuccessful();
                } finally {
                    sqlDB.endTransaction();
                }
                break;
            }
            case ALL_PLAYLISTS: {
                sqlDB = getPlaylistsDatabase();
                sqlDB.beginTransaction();
                try {
                    for (ContentValues cv : contentValues) {
                        long newID = sqlDB.insert("table_playlists", null, cv);
                        if (newID != -1)
                            numInserted++;
                    }
                    sqlDB.setTransactionSuccessful();
                } finally {
                    sqlDB.endTransaction();
                }
                break;
            }

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // No notification when nothing was inserted, including for an empty array.
        if (numInserted > 0)
            contentResolver.notifyChange(uri, null);
        return numInserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = URI_MATCHER.match(uri);
        SQLiteDatabase sqlDB;
        int rowsDeleted = 0;
        switch (uriType) {
            case ALL_AUDIO_LIST:
                sqlDB = audioListDbHelper.getWritableDatabase();
                // A null selection makes SQLiteDatabase.delete remove every row of the table.
                rowsDeleted = sqlDB.delete("audio_list", selection, selectionArgs);
                break;
            case ONE_AUDIO_LIST:
                // The "#" pattern guarantees this segment is numeric before it is placed into the
                // where clause.
                String idStr = uri.getLastPathSegment();
                // The caller's selection is wrapped in parentheses and ANDed with the id test, so
                // an OR inside it cannot reach other rows; selectionArgs fill only the
                // placeholders in that part.
                if (!TextUtils.isEmpty(selection)) {
                    rowsDeleted = audioListDbHelper.getWritableDatabase()
                            .delete("audio_list", "_id"
                                    + "=" + idStr + " AND (" + selection + ")", selectionArgs);
                } else {
                    // With no selection the id test has no placeholders, so null is passed for the
                    // arguments.
                    rowsDeleted = audioListDbHelper.getWritableDatabase()
                            .delete("audio_list", "_id"
                                    + "=" + idStr, null);
                }
                break;
            case ALL_PLAYLISTS:
                sqlDB = getPlaylistsDatabase();
                rowsDeleted = sqlDB.delete("table_playlists", selection, selectionArgs);
                break;
            case ONE_PLAYLIST:
                // Reuses idStr declared in the ONE_AUDIO_LIST case, since all cases share one
                // switch scope.
                idStr = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    rowsDeleted = getPlaylistsDatabase()
                            .delete("table_playlists", "_id"
                                    + "=" + idStr + " AND (" + selection + ")", selectionArgs);
                } else {
                    rowsDeleted = getPlaylistsDatabase()
                            .delete("table_playlists", "_id"
                                    + "=" + idStr, null);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Notifies even when zero rows were deleted.
        contentResolver.notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = URI_MATCHER.match(uri);
        // Holds the id returned by insert, which is -1 when the insert fails; that value is placed
        // in the returned URI unchanged.
        long id = 0;
        String path;
        switch (uriType) {
            case ALL_AUDIO_LIST:
                id = audioListDbHelper.getWritableDatabase()
                        .insert("audio_list", null, values);
                // Path of the matching row URI, completed below with the new id.
                path = "audio_list_table/";
                break;
            case ALL_PLAYLISTS:
                id = getPlaylistsDatabase()
                        .insert("table_playlists", null, values);
                path = "playlists_table/";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        Uri insertedUri = Uri.parse("content://" + uri.getAuthority() + "/" + path + id);
        // Notifies the table URI that was passed in, not the new row's URI.
        contentResolver.notifyChange(uri, null);
        return insertedUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int uriType = URI_MATCHER.match(uri);
        switch (uriType) {
            case ALL_AUDIO_LIST:
                queryBuilder.setTables("audio_list");
                break;
            case ONE_AUDIO_LIST:
                queryBuilder.setTables("audio_list");
                // appendWhere adds the id test to the builder's where clause, and the builder ANDs
                // it with the caller's selection at query time.
                queryBuilder.appendWhere("_id" + "="
                        + uri.getLastPathSegment());
                break;
            case ALL_PLAYLISTS:
                queryBuilder.setTables("table_playlists");
                break;
            case ONE_PLAYLIST:
                queryBuilder.setTables("table_playlists");
                queryBuilder.appendWhere("_id" + "="
                        + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
        Cursor cursor;
        // Picks the database matching the table chosen above; playlist queries may open the
        // playlists database here for the first time.
        if (uriType == ONE_PLAYLIST || uriType == ALL_PLAYLISTS) {
            cursor = queryBuilder.query(getPlaylistsDatabase(), projection, selection,
                    selectionArgs, null, null, sortOrder);
        } else {
            cursor = queryBuilder.query(audioListDbHelper.getWritableDatabase(), projection, selection,
                    selectionArgs, null, null, sortOrder);
        }
        // Make sure that potential listeners are getting notified
        cursor.setNotificationUri(contentResolver, uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] args) {
        int uriType = URI_MATCHER.match(uri);
        SQLiteDatabase sqlDB;
        int rowsUpdated = 0;
        switch (uriType) {
            case ALL_AUDIO_LIST:
                sqlDB = audioListDbHelper.getWritableDatabase();
                rowsUpdated = sqlDB.update("audio_list",
                        contentValues, selection, args);
                break;
            case ONE_AUDIO_LIST:
                String idStr = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    rowsUpdated = audioListDbHelper.getWritableDatabase()
                            .update("audio_list", contentValues, "_id"
                                    + "=" + idStr + " and (" + selection + ")", args);
                } else {
                    // Without a selection only the id test is applied and args are not passed.
                    rowsUpdated = audioListDbHelper.getWritableDatabase()
                            .update("audio_list", contentValues,
                                    PrefsWriter.builderOf("_id=").append(idStr).toString(), null);
                }
                break;
            case ALL_PLAYLISTS:
                sqlDB = getPlaylistsDatabase();
                rowsUpdated = sqlDB.update("table_playlists", contentValues,
                        selection, args);
                break;
            case ONE_PLAYLIST:
                idStr = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    rowsUpdated = getPlaylistsDatabase()
                            .update("table_playlists", contentValues, "_id"
                                    + "=" + idStr + " and (" + selection + ")", args);
                } else {
                    rowsUpdated = getPlaylistsDatabase()
                            .update("table_playlists", contentValues,
                                    PrefsWriter.builderOf("_id=").append(idStr).toString(), null);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Notifies even when zero rows were updated.
        contentResolver.notifyChange(uri, null);
        return rowsUpdated;
    }
}
