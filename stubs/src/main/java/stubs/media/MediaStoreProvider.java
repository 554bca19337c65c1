/*
 * Stand-in for the system's media provider (MediaStore, authority "media"), which the host
 * (Robolectric) does not have. A ContentProvider backed by SQLite: it stores what is inserted and
 * answers queries, updates and deletes with the selection, arguments and order it is given, for
 * the URIs the app uses: Audio.Media (and one item), album art (file of a stored row), Playlists
 * (and one item), a playlist's Members, and the consent requests of createDeleteRequest. Register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Maps each matched URI to a table plus a fixed row restriction through target, merges that
 * restriction with the caller's selection and runs the SQL directly. Member queries read a view
 * that joins members to audio, while member writes go to the members table. Deleting playlists or
 * audio also removes member rows that point at rows which no longer exist.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final int AUDIO = 1, AUDIO_ID = 2, ALBUM_ART_ID = 3, PLAYLISTS = 4, PLAYLIST_ID = 5,
            MEMBERS = 6, MEMBER_ID = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/audio/albumart/#", ALBUM_ART_ID);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists/#/members/#", MEMBER_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null database name makes SQLite keep the tables in memory, so everything stored is
        // lost when the provider is created again, unlike the system provider, which keeps its
        // database on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio(_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, relative_path TEXT,"
                        + " _display_name TEXT, duration INTEGER, album_id INTEGER, album TEXT, artist_id INTEGER,"
                        + " artist TEXT, track INTEGER, year INTEGER, date_added INTEGER, is_music INTEGER DEFAULT 1,"
                        + " mime_type TEXT, size INTEGER)");
                db.execSQL("CREATE TABLE album_art(_id INTEGER PRIMARY KEY, album_id INTEGER, _data TEXT)");
                db.execSQL("CREATE TABLE playlists(_id INTEGER PRIMARY KEY, name TEXT, _data TEXT,"
                        + " date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE members(_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER,"
                        + " play_order INTEGER)");
                db.execSQL("CREATE VIEW members_view AS SELECT m._id AS _id, m.playlist_id, m.audio_id, m.play_order,"
                        + " a.title, a._data, a.relative_path, a._display_name, a.duration, a.album_id, a.album,"
                        + " a.artist_id, a.artist, a.track, a.year, a.date_added, a.is_music"
                        + " FROM members m JOIN audio a ON a._id = m.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table and the row restriction that a URI stands for. */
    private static final class Target {
        final String table;
        final String where;
        final String[] args;

        Target(String table, String where, String... args) {
            this.table = table;
            this.where = where;
            this.args = args;
        }

        String selection(String selection) {
            if (where == null) return selection;
            return selection == null || selection.isEmpty() ? where : where + " AND (" + selection + ")";
        }

        String[] arguments(String[] selectionArgs) {
            if (where == null || selectionArgs == null) return where == null ? selectionArgs : args;
            String[] all = new String[args.length + selectionArgs.length];
            System.arraycopy(args, 0, all, 0, args.length);
            System.arraycopy(selectionArgs, 0, all, args.length, selectionArgs.length);
            return all;
        }
    }

    private static Target target(Uri uri, boolean forQuery) {
        java.util.List<String> segments = uri.getPathSegments();
        switch (MATCHER.match(uri)) {
            case AUDIO: return new Target("audio", null);
            case AUDIO_ID: return new Target("audio", "_id=?", uri.getLastPathSegment());
            case ALBUM_ART_ID: return new Target("album_art", "album_id=?", uri.getLastPathSegment());
            case PLAYLISTS: return new Target("playlists", null);
            case PLAYLIST_ID: return new Target("playlists", "_id=?", uri.getLastPathSegment());
            case MEMBERS: return new Target(forQuery ? "members_view" : "members", "playlist_id=?", segments.get(3));
            case MEMBER_ID: return new Target(forQuery ? "members_view" : "members", "playlist_id=? AND _id=?",
                    segments.get(3), uri.getLastPathSegment());
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri, true);
        Cursor cursor = helper.getReadableDatabase().query(t.table, projection, t.selection(selection),
                t.arguments(selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri, false);
        ContentValues row = new ContentValues(values);
        int match = MATCHER.match(uri);
        if (match == MEMBERS) row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        if (match == ALBUM_ART_ID) row.put("album_id", Long.parseLong(uri.getLastPathSegment()));
        // Only the given values are stored, plus the owner id taken from the URI; the system
        // provider also fills in columns such as date_added itself.
        long id = helper.getWritableDatabase().insert(t.table, null, row);
        if (id < 0) return null;
        notifyChange(uri);
        return match == AUDIO || match == PLAYLISTS || match == MEMBERS ? ContentUris.withAppendedId(uri, id) : uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri, false);
        int count = helper.getWritableDatabase().update(t.table, values, t.selection(selection), t.arguments(selectionArgs));
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri, false);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only rows are removed here, never the file named in _data, unlike the system provider,
        // which also deletes the media file.
        int count = db.delete(t.table, t.selection(selection), t.arguments(selectionArgs));
        if ("playlists".equals(t.table)) db.execSQL("DELETE FROM members WHERE playlist_id NOT IN (SELECT _id FROM playlists)");
        if ("audio".equals(t.table)) db.execSQL("DELETE FROM members WHERE audio_id NOT IN (SELECT _id FROM audio)");
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO: return "vnd.android.cursor.dir/audio";
            case AUDIO_ID: return "vnd.android.cursor.item/audio";
            case PLAYLISTS: return "vnd.android.cursor.dir/playlist";
            case PLAYLIST_ID: return "vnd.android.cursor.item/playlist";
            default: return null;
        }
    }

    /** Opens the file of an audio row, or the album-art file stored for an album id. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target t = target(uri, false);
        if (!"audio".equals(t.table) && !"album_art".equals(t.table)) throw new FileNotFoundException(uri.toString());
        try (Cursor c = helper.getReadableDatabase().query(t.table, new String[]{"_data"}, t.where, t.args, null, null, null)) {
            if (!c.moveToFirst() || c.getString(0) == null) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /**
     * MediaStore.createDeleteRequest (and the other create_*_request calls): the system answers
     * with a PendingIntent for its consent screen, which deletes nothing until the user accepts.
     */
    @Override
    public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
        if (method == null || !method.startsWith("create_") || !method.endsWith("_request")) return super.call(method, arg, extras);
        // No component of this provider handles this action, so accepting or refusing the consent
        // deletes nothing; a test must delete the listed rows itself.
        android.content.Intent consent = new android.content.Intent("stubs.media." + method)
                .putExtra("uri_list", extras == null ? null : extras.getParcelableArrayList("uri_list"));
        android.os.Bundle result = new android.os.Bundle();
        result.putParcelable("result", android.app.PendingIntent.getActivity(getContext(), 0, consent,
                android.app.PendingIntent.FLAG_IMMUTABLE | android.app.PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
