/*
 * Checks the app's search from the manifest all the way to playback. It resolves the activity that
 * handles ACTION_SEARCH and reads the suggestion authority and intent action from that activity's
 * searchable XML. It then seeds rmms.db with a source, an album, two songs and two videos, and
 * queries MediaProvider's suggestion path for "harb". Finally it delivers the intent built from
 * the picked song's row to the main screen and polls its playback service until that song is
 * current. A second test checks that the provider refuses any other path with
 * IllegalArgumentException.
 */
package com.selteza.android.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Xml;

import com.selteza.android.TestServices;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playbackservice.PlaybackService;

import com.selteza.android.rmms.database.RmmsDbHelper;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.device.upnp.LoopbackUpnp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xmlpull.v1.XmlPullParser;

/**
 * Search suggestions: the main screen is the app's search (manifest and res/xml/searchable),
 * whose suggestions MediaProvider answers over rmms.db, matching the start of a name or of any word
 * in it, across songs, albums, artists, videos and pictures; a picked song plays.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionsTest {

    /**
     * Must equal the searchSuggestAuthority declared in the searchable XML, which the first test
     * asserts; both tests register MediaProvider under it.
     */
    private static final String AUTHORITY = "com.selteza.android.mediaplayer.provider";

    @Test
    public void suggestionsMatchWordStartsAcrossTypes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The system finds the search through the manifest and its searchable configuration.
        ResolveInfo search = app.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        // GET_META_DATA is what fills activityInfo.metaData; without that flag the bundle read on
        // the next line would be null.
        assertEquals(MainActivity.class.getName(), search.activityInfo.name);
        XmlResourceParser xml = app.getResources().getXml(search.activityInfo.metaData.getInt("android.app.searchable"));
        // Skips past the document start to the root element, so the attribute set read next
        // belongs to the searchable element.
        while (xml.next() != XmlPullParser.START_TAG) { }
        // Index 0 and index 1 of the returned array follow the order of the attribute ids listed
        // here.
        TypedArray searchable = app.obtainStyledAttributes(Xml.asAttributeSet(xml), new int[] {
                android.R.attr.searchSuggestAuthority, android.R.attr.searchSuggestIntentAction });
        assertEquals(AUTHORITY, searchable.getString(0));
        // Kept so the test can build the same intent the system would send for a picked
        // suggestion.
        String suggestAction = searchable.getString(1);
        // Registers the provider so the content resolver query below reaches it under this
        // authority.
        Robolectric.setupContentProvider(MediaProvider.class, AUTHORITY);
        // Only the playback service runs here: binding the others fails.
        TestServices.refuseBinds(app, TestServices.UPNP_HOST, TestServices.QUERY_SERVICE,
                TestServices.AUDIO_SERVICE, TestServices.RENDERER_SERVICE);
        // Uses the same database helper as the provider, so the rows written here are the ones the
        // suggestion query reads.
        final SQLiteDatabase db = new RmmsDbHelper(app).getWritableDatabase();
        db.insert("sources", null, values("_id", "src1", "title", "Phone", "online", "1", "enabled", "1",
                "musicEnabled", "1", "photosEnabled", "1", "videosEnabled", "1"));
        // The library's start marks every source offline until it is found again, as this one then is.
        DeviceManager.getInstance(false);
        // Polls until the library's start has cleared the online flag. Setting the flag back only
        // after that keeps the start's reset from landing after the update and undoing it.
        LoopbackUpnp.waitFor("the library's start", new Callable<Boolean>() {
            public Boolean call() {
                return DatabaseUtils.longForQuery(db, "SELECT online FROM sources", null) == 0;
            }
        });
        // There is no where clause, so every source row, here only src1, gets its online flag
        // back.
        db.update("sources", values("online", "1"), null, null);
        db.insert("album", null, values("album_key", "k1", "album_name", "Blue Harbor"));
        // Both songs share album k1, so "Blue Harbor" can match through the album's own name,
        // while "Night Train" matches no word at all.
        addSong(db, "f1", "Harbor Lights", "k1", "Ann");
        addSong(db, "f2", "Night Train", "k1", "Ann");
        db.insert("files", null, values("_id", "f3", "source_id", "src1", "uri", "/sdcard/Movies/harbor.mp4"));
        db.insert("videos_metadata", null, values("file_id", "f3", "video_name", "Harbor tour"));
        db.insert("files", null, values("_id", "f4", "source_id", "src1", "uri", "/sdcard/Movies/sea.mp4"));
        // "Seaharbor" contains "harb" only in the middle of a word, so it separates word-start
        // matching from plain substring matching.
        db.insert("videos_metadata", null, values("file_id", "f4", "video_name", "Seaharbor"));

        // The path segment after the suggestion path is the typed query, here "harb".
        Cursor c = app.getContentResolver().query(
                Uri.parse("content://" + AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/harb"),
                null, null, null, null);
        List<String> found = new ArrayList<String>();
        Intent picked = null;
        while (c.moveToNext()) {
            // Each found entry is text1/text2, for example "Harbor Lights/Audio track", so the
            // assertions below also check the type label.
            String text = c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1));
            found.add(text + "/" + c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)));
            // the icon the suggestion shows is a drawable of the app
            assertNotNull(app.getDrawable(c.getInt(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_ICON_1))));
            // Only the song's row is turned into the pick intent: its data URI and extra data go
            // into the intent, alongside the action read from the searchable XML.
            if (text.equals("Harbor Lights")) {
                // the intent the system sends when this suggestion is picked
                picked = new Intent(suggestAction)
                        .setData(Uri.parse(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA))))
                        .putExtra(SearchManager.EXTRA_DATA_KEY, c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)));
            }
        }
        c.close();

        // These three, one per type, are the only rows expected; the size check below rules out
        // any extra match.
        assertTrue(found.toString(), found.contains("Harbor Lights/Audio track"));
        assertTrue(found.toString(), found.contains("Blue Harbor/Album"));
        assertTrue(found.toString(), found.contains("Harbor tour/Video"));
        // "Seaharbor" has no word starting with "harb", and "Night Train" does not match at all.
        assertEquals(found.toString(), 3, found.size());

        // Picked, the song plays on the main screen's playback service.
        final PlaybackService service = TestServices.runForBinds(app, PlaybackService.class);
        // setup() creates, starts and resumes the activity before newIntent delivers the picked
        // suggestion to it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.newIntent(picked);
        // Playback starts asynchronously, so the test polls the service that was started for binds
        // above.
        LoopbackUpnp.waitFor("the picked song", new Callable<Boolean>() {
            public Boolean call() {
                return service.getCurrentMediaItem() != null;
            }
        });
        assertEquals("Harbor Lights", service.getCurrentMediaItem().getTitle());
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherPathsAreRefused() {
        // The provider is registered afresh because this test runs on its own.
        Robolectric.setupContentProvider(MediaProvider.class, AUTHORITY);
        RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://" + AUTHORITY + "/audio"), null, null, null, null);
    }

    /**
     * Each song is a files row under src1 plus an audio_metadata row keyed by the same id. The
     * file uri is built from the id, so f1 becomes /sdcard/Music/f1.mp3.
     */
    private static void addSong(SQLiteDatabase db, String id, String name, String albumKey, String artist) {
        db.insert("files", null, values("_id", id, "source_id", "src1", "uri", "/sdcard/Music/" + id + ".mp3"));
        db.insert("audio_metadata", null, values("file_id", id, "track_name", name, "album_key", albumKey,
                "artist_name", artist));
    }

    /**
     * Takes alternating column names and values: ("a", "1", "b", "2") puts a=1 and b=2.
     */
    private static ContentValues values(String... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
        return v;
    }
}
