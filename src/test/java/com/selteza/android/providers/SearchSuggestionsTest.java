package com.selteza.android.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.SearchManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.selteza.android.rmms.database.RmmsDbHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 6, search suggestions: MediaProvider answers the suggest query over rmms.db, matching the
 * start of a name or of any word in it, across songs, albums, artists, videos and pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionsTest {

    private static final String AUTHORITY = "com.selteza.android.mediaplayer.provider";

    @Test
    public void suggestionsMatchWordStartsAcrossTypes() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, AUTHORITY);
        SQLiteDatabase db = new RmmsDbHelper(app).getWritableDatabase();
        db.insert("sources", null, values("_id", "src1", "title", "Phone", "online", "1", "enabled", "1",
                "musicEnabled", "1", "photosEnabled", "1", "videosEnabled", "1"));
        db.insert("album", null, values("album_key", "k1", "album_name", "Blue Harbor"));
        addSong(db, "f1", "Harbor Lights", "k1", "Ann");
        addSong(db, "f2", "Night Train", "k1", "Ann");
        db.insert("files", null, values("_id", "f3", "source_id", "src1", "uri", "/sdcard/Movies/harbor.mp4"));
        db.insert("videos_metadata", null, values("file_id", "f3", "video_name", "Harbor tour"));
        db.insert("files", null, values("_id", "f4", "source_id", "src1", "uri", "/sdcard/Movies/sea.mp4"));
        db.insert("videos_metadata", null, values("file_id", "f4", "video_name", "Seaharbor"));

        Cursor c = app.getContentResolver().query(
                Uri.parse("content://" + AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/harb"),
                null, null, null, null);
        List<String> found = new ArrayList<String>();
        while (c.moveToNext()) {
            found.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)) + "/"
                    + c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)));
        }
        c.close();

        assertTrue(found.toString(), found.contains("Harbor Lights/Song"));
        assertTrue(found.toString(), found.contains("Blue Harbor/Album"));
        assertTrue(found.toString(), found.contains("Harbor tour/Video"));
        // "Seaharbor" has no word starting with "harb", and "Night Train" does not match at all.
        assertEquals(found.toString(), 3, found.size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherPathsAreRefused() {
        Robolectric.setupContentProvider(MediaProvider.class, AUTHORITY);
        RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://" + AUTHORITY + "/audio"), null, null, null, null);
    }

    private static void addSong(SQLiteDatabase db, String id, String name, String albumKey, String artist) {
        db.insert("files", null, values("_id", id, "source_id", "src1", "uri", "/sdcard/Music/" + id + ".mp3"));
        db.insert("audio_metadata", null, values("file_id", id, "track_name", name, "album_key", albumKey,
                "artist_name", artist));
    }

    private static ContentValues values(String... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
        return v;
    }
}
