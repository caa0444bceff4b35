/*
 * Stands in for the platform MediaStore under the "media" authority, backing each matched URI with
 * a table or view of one in-memory SQLite database made in onCreate. query maps the URI through
 * MATCHER and table() to a source, narrows genre members to the genre in the path, and hands the
 * selection, sort and "limit" parameter to SQLiteQueryBuilder. insert writes audio rows with
 * derived keys and ids, and writes genre members into the mapping table behind the members view.
 * Tests register it with Robolectric and reach it through a ContentResolver.
 */
package com.selteza.android.browse;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Test fixture: a small MediaStore ("media" authority) on an in-memory SQLite database, so the
 * app's loaders run their real queries. Like the platform provider it wraps the selection in
 * parentheses, reads the "limit" query parameter, and fills album/artist ids and keys on insert.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * Match codes returned by MATCHER; table() turns each into the table or view that query and
     * insert use.
     */
    private static final int AUDIO = 1, ALBUMS = 2, ARTISTS = 3, GENRES = 4, MEMBERS = 5, IMAGES = 6,
            VIDEO = 7, THUMBS = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
        MATCHER.addURI("media", "external/audio/genres", GENRES);
        // The # matches the numeric genre id, which query and insert read back as path segment 3
        // (external is 0, audio 1, genres 2).
        MATCHER.addURI("media", "external/audio/genres/#/members", MEMBERS);
        MATCHER.addURI("media", "external/images/media", IMAGES);
        MATCHER.addURI("media", "external/video/media", VIDEO);
        MATCHER.addURI("media", "external/images/thumbnails", THUMBS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so every provider instance starts empty and
        // nothing is kept on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, album TEXT,"
                + " album_key TEXT, album_id INTEGER, artist TEXT, artist_key TEXT, artist_id INTEGER,"
                + " duration INTEGER, track INTEGER, is_music INTEGER DEFAULT 1)");
        // Albums and artists are views over audio, so they need no inserts of their own: an album
        // row exists once a song carries its album_id, and numsongs counts those songs.
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, album_key, artist,"
                + " NULL AS album_art, COUNT(*) AS numsongs FROM audio GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key FROM audio"
                + " GROUP BY artist_id");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE genres_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, genre_id INTEGER)");
        // Joins audio rows to their genre mappings and exposes audio_id and genre_id for
        // filtering; inserts for this URI go to genres_map instead, because a view can't be
        // written.
        db.execSQL("CREATE VIEW members AS SELECT audio.*, audio._id AS audio_id, genre_id"
                + " FROM audio JOIN genres_map ON audio._id = genres_map.audio_id");
        // Images and video share this column list, so the same date and bucket queries work on
        // both.
        String visual = " (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, datetaken INTEGER,"
                + " bucket_id INTEGER, bucket_display_name TEXT, orientation INTEGER, duration INTEGER)";
        db.execSQL("CREATE TABLE images" + visual);
        db.execSQL("CREATE TABLE video" + visual);
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, image_id INTEGER, _data TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        // An unknown URI gives a null cursor rather than an exception.
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table(match));
        if (match == MEMBERS) {
            // Restricts the members view to the genre id taken from the path, on top of any
            // selection the caller passes.
            qb.appendWhere("genre_id=" + Long.parseLong(uri.getPathSegments().get(3)));
        }
        // A missing limit parameter gives null, which means no limit.
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder,
                uri.getQueryParameter("limit"));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        // Copies the caller's values so the derived columns can be added without changing them.
        ContentValues row = new ContentValues(values);
        if (match == AUDIO) {
            String album = row.getAsString("album");
            String artist = row.getAsString("artist");
            // Keys are the lowercased names, so "Blue" and "blue" share an album_key.
            row.put("album_key", album == null ? null : album.toLowerCase());
            row.put("artist_key", artist == null ? null : artist.toLowerCase());
            // The ids are looked up before this row is written, so idFor does not yet see the new
            // song.
            row.put("album_id", idFor("album", album));
            row.put("artist_id", idFor("artist", artist));
        } else if (match == MEMBERS) {
            row.put("genre_id", Long.parseLong(uri.getPathSegments().get(3)));
        }
        // The returned URI ends in the new row id, which the tests parse back as the genre id.
        long id = db.insert(match == MEMBERS ? "genres_map" : table(match), null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    /** The id already given to this album or artist name, or the next free one. */
    private long idFor(String column, String name) {
        // The first branch yields the id of any earlier song with the same name; the second always
        // adds one row holding the highest id so far plus one, or 1 on an empty table. Example:
        // the first Blue song gets 1, Red then gets 2, and a second Blue song finds 1 again
        // through the first branch.
        Cursor c = db.rawQuery("SELECT " + column + "_id FROM audio WHERE " + column + " = ?"
                + " UNION ALL SELECT IFNULL(MAX(" + column + "_id), 0) + 1 FROM audio", new String[] { name });
        try {
            // Only the first row is read, which is the earlier id when the name is already known.
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    private static String table(int match) {
        switch (match) {
            case AUDIO: return "audio";
            case ALBUMS: return "albums";
            case ARTISTS: return "artists";
            case GENRES: return "genres";
            case MEMBERS: return "members";
            case IMAGES: return "images";
            case VIDEO: return "video";
            default: return "thumbnails";
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
