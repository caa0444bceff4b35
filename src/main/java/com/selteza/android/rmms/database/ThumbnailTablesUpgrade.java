/*
 * Adds storage for externally supplied thumbnails and views that list what still lacks one.
 * audio_thumbnails holds at most one row per album_key and artist_thumbnails at most one per
 * artist_name. Each row records a uri, whether the user overrode it, and a failure count.
 * all_artists, audio and genre_artist_album_map are dropped and recreated to expose those
 * thumbnail columns. In them, external_thumbnail_uri aliases the stored uri so it does not clash
 * with the embedded thumbnail_uri taken from all_albums.
 */
package com.selteza.android.rmms.database;

/**
 * artists_without_thumbnails joins all_artists, so all_artists has to be recreated before it, as
 * the array order does. It applies the same NULL-tolerant override test and failure ordering as
 * the album view.
 */
public class ThumbnailTablesUpgrade implements StatementProvider {
    /**
     * albums_without_thumbnails keeps albums that have no embedded thumbnail and no stored uri and
     * that the user has not overridden. It uses "is not 1" rather than "!= 1", so albums with no
     * audio_thumbnails row, where the left join yields NULL, still qualify. The join to
     * audio_metadata gives one row per track, which GROUP BY folds back to one per album. Sorting
     * failure_count ascending puts NULLs first in SQLite, so untried albums precede ones that have
     * already failed: NULL, then 0, then 3.
     */
    private static final String[] statements = {
            "PRAGMA foreign_keys = ON;",

            "CREATE TABLE audio_thumbnails" +
                    "(album_key TEXT PRIMARY KEY, artist TEXT, album TEXT, uri TEXT, overridden_by_user INTEGER, failure_count INTEGER);",

            "CREATE TABLE artist_thumbnails" +
                    "(artist_name TEXT PRIMARY KEY, uri TEXT, overridden_by_user INTEGER, failure_count INTEGER)",

            "CREATE VIEW albums_without_thumbnails AS " +
                    "SELECT all_albums.album_key, all_albums.album_name, audio_metadata.artist_name, audio_thumbnails.overridden_by_user, audio_thumbnails.failure_count " +
                    "FROM (all_albums left outer join audio_thumbnails on all_albums.album_key=audio_thumbnails.album_key) " +
                    "inner join audio_metadata ON audio_metadata.album_key=all_albums.album_key " +
                    "where all_albums.thumbnail_uri is null AND " +
                    "audio_thumbnails.uri is null AND audio_thumbnails.overridden_by_user is not 1 " +
                    "GROUP BY all_albums.album_key ORDER BY audio_thumbnails.failure_count ASC;",

            "DROP VIEW all_artists",

            "CREATE VIEW all_artists AS select distinct (audio_metadata.artist_name), artist_thumbnails.uri, artist_thumbnails.overridden_by_user FROM " +
                    "((audio_metadata INNER JOIN files ON audio_metadata.file_id=files._id) " +
                    "INNER JOIN sources ON files.source_id=sources._id) " +
                    "LEFT OUTER JOIN artist_thumbnails ON audio_metadata.artist_name=artist_thumbnails.artist_name " +
                    "WHERE sources.online=1 AND sources.enabled=1 AND sources.musicEnabled=1",

            "CREATE VIEW artists_without_thumbnails AS SELECT all_artists.artist_name, artist_thumbnails.uri, artist_thumbnails.overridden_by_user, artist_thumbnails.failure_count " +
                    "FROM all_artists " +
                    "LEFT OUTER JOIN artist_thumbnails ON all_artists.artist_name=artist_thumbnails.artist_name " +
                    "WHERE artist_thumbnails.uri IS NULL AND artist_thumbnails.overridden_by_user is not 1 ORDER BY failure_count ASC;",

            "DROP VIEW audio",

            "CREATE VIEW audio AS select files.uri, rating, view_count, artist_name, album_name, duration, track_name, genre_name, all_albums.thumbnail_uri, sources.host, " +
                    "sources.port, json_md, track_number, device_type, audio_thumbnails.uri AS external_thumbnail_uri, audio_metadata.album_key, files._id AS file_id, audio_thumbnails.overridden_by_user from" +
                    " (files INNER JOIN audio_metadata ON files._id=audio_metadata.file_id) " +
                    "INNER JOIN sources ON files.source_id=sources._id " +
                    "INNER JOIN all_albums ON all_albums.album_key=audio_metadata.album_key " +
                    "LEFT OUTER JOIN audio_thumbnails ON all_albums.album_key=audio_thumbnails.album_key " +
                    "WHERE sources.online=1 AND sources.enabled=1 AND sources.musicEnabled=1",

            "DROP VIEW genre_artist_album_map",

            "CREATE VIEW genre_artist_album_map AS select distinct genre_name, audio_metadata.artist_name, " +
                    "audio_metadata.album_key, all_albums.album_name, " +
                    "all_albums.thumbnail_uri, all_albums.host, all_albums.port, " +
                    "audio_thumbnails.uri AS external_thumbnail_uri, artist_thumbnails.uri AS artist_thumbnail_uri, artist_thumbnails.overridden_by_user " +
                    "from all_albums INNER JOIN audio_metadata ON audio_metadata.album_key = all_albums.album_key " +
                    "LEFT OUTER JOIN audio_thumbnails ON all_albums.album_key=audio_thumbnails.album_key " +
                    "LEFT OUTER JOIN artist_thumbnails ON artist_thumbnails.artist_name=audio_metadata.artist_name"
    };

    @Override
    public String[] getStatements() {
        return statements;
    }
}
