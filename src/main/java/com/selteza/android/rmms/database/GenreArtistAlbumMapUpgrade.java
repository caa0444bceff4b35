/*
 * Recreates genre_artist_album_map as one row per distinct combination of genre, artist, album and
 * thumbnail fields, adding the album's source_id as resolved through all_albums.
 */
package com.selteza.android.rmms.database;

public class GenreArtistAlbumMapUpgrade implements StatementProvider {

    /**
     * The LEFT OUTER JOINs keep albums and artists that have no stored thumbnail row, leaving NULL
     * in external_thumbnail_uri, artist_thumbnail_uri and overridden_by_user.
     */
    private static final String[] statements = {
            "PRAGMA foreign_keys = ON;",

            "DROP VIEW genre_artist_album_map",
            "CREATE VIEW genre_artist_album_map AS select distinct genre_name, audio_metadata.artist_name, " +
                    "audio_metadata.album_key, all_albums.album_name, " +
                    "all_albums.thumbnail_uri, all_albums.host, all_albums.port, " +
                    "audio_thumbnails.uri AS external_thumbnail_uri, artist_thumbnails.uri AS artist_thumbnail_uri, artist_thumbnails.overridden_by_user, all_albums.source_id as source_id " +
                    "from all_albums INNER JOIN audio_metadata ON audio_metadata.album_key = all_albums.album_key " +
                    "LEFT OUTER JOIN audio_thumbnails ON all_albums.album_key=audio_thumbnails.album_key " +
                    "LEFT OUTER JOIN artist_thumbnails ON artist_thumbnails.artist_name=audio_metadata.artist_name",
    };

    @Override
    public String[] getStatements() {
        return statements;
    }
}
