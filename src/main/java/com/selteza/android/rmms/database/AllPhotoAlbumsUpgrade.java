/*
 * Redefines all_photo_albums, dropping the old view first, so it yields one row per album name
 * with a source, uri, host and port taken from one of that album's photos.
 */
package com.selteza.android.rmms.database;

public class AllPhotoAlbumsUpgrade implements StatementProvider {
    private static final String[] statements = {
            "PRAGMA foreign_keys = ON;",

            "DROP VIEW all_photo_albums",
            "CREATE VIEW all_photo_albums AS" +
                    " select photo_album.album_name, source_id, uri, host, port from photos " +
                    "inner join photo_album on photos.file_id=photo_album.file_id group by photo_album.album_name"
    };

    @Override
    public String[] getStatements() {
        return statements;
    }
}
