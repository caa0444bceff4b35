/*
 * Builds a fresh in-memory database before each test by running every statement of the seven
 * schema versions in turn, and closes it afterwards. Photos are inserted through raw SQL into
 * sources, files, photos_metadata and photo_album, and the test then reads the all_photo_albums
 * view. It checks that two photos in one album of an enabled source give a single row, and that a
 * photo on a disabled source does not appear.
 */
package com.selteza.android.rmms.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * rmms.db: the schema versions 1 to 7, applied in MigrationFactory's order, build the views the
 * browse queries read, and those views show only what enabled, online sources hold.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemaMigrationTest {

    private SQLiteDatabase db;

    @Before
    public void createSchema() {
        // A null path gives an in-memory database, so each test starts from an empty schema and
        // nothing is left over between tests.
        db = SQLiteDatabase.create(null);
        // The statements run in array order, so each test's schema is the result of all seven
        // versions applied one after another.
        StatementProvider[] versions = { new InitialSchema(), new ArtistsAlbumsMapUpgrade(),
                new ThumbnailTablesUpgrade(), new VideoRotationUpgrade(), new AudioViewsUpgrade(),
                new GenreArtistAlbumMapUpgrade(), new AllPhotoAlbumsUpgrade() };
        for (StatementProvider version : versions) {
            for (String statement : version.getStatements()) {
                db.execSQL(statement);
            }
        }
    }

    @After
    public void close() {
        db.close();
    }

    private void addPhoto(String source, int enabled, String file, String album) {
        // INSERT OR IGNORE lets addPhoto be called again for a source that already has a row. A
        // constraint conflict on the repeated insert is skipped instead of raised.
        db.execSQL("INSERT OR IGNORE INTO sources (_id, title, online, enabled, musicEnabled, photosEnabled, "
                + "videosEnabled, host, port) VALUES (?, ?, 1, ?, 1, 1, 1, '127.0.0.1', 8192)",
                new Object[] { source, source, enabled });
        db.execSQL("INSERT INTO files (_id, source_id, uri) VALUES (?, ?, ?)",
                new Object[] { file, source, "/sdcard/" + file });
        db.execSQL("INSERT INTO photos_metadata (file_id, photo_name) VALUES (?, ?)", new Object[] { file, file });
        db.execSQL("INSERT INTO photo_album (file_id, album_name) VALUES (?, ?)", new Object[] { file, album });
    }

    @Test
    public void photoAlbumsViewListsEnabledSourcesOnly() {
        addPhoto("local", 1, "a.jpg", "Holiday");
        addPhoto("local", 1, "b.jpg", "Holiday");
        addPhoto("other", 0, "c.jpg", "Hidden");

        Cursor c = db.rawQuery("SELECT album_name, source_id, host, port FROM all_photo_albums", null);
        try {
            // Only one row: a.jpg and b.jpg share the Holiday album and come out as one row, and
            // c.jpg's source has enabled set to 0.
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("Holiday", c.getString(0));
            assertEquals("local", c.getString(1));
            // Column 3 is port. Host, column 2, is selected but not checked.
            assertEquals(8192, c.getInt(3));
        } finally {
            c.close();
        }
    }
}
