/*
 * Supplies the statements that swap the artists_albums_map view in place, dropping it before
 * recreating it under the same name.
 */
package com.selteza.android.rmms.database;

public class ArtistsAlbumsMapUpgrade implements StatementProvider {

    // Recreates the 'artists_albums_map' view so that it filters on
    // musicEnabled sources.

    private static final String[] statements = {
            "PRAGMA foreign_keys = ON;",

            "DROP VIEW artists_albums_map;",

            "CREATE VIEW artists_albums_map AS" +
                    " SELECT distinct artist_name, album_key FROM audio_metadata INNER JOIN files" +
                    " ON audio_metadata.file_id = files._id INNER JOIN sources ON files.source_id=sources._id " +
                    "WHERE sources.online=1 AND sources.enabled=1 AND sources.musicEnabled=1;"

    };

    @Override
    public String[] getStatements() {
        // Returns the shared static array itself rather than a copy.
        return statements;
    }

}
