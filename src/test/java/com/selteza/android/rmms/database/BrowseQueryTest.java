/*
 * Exercises MediaDatabase's browse query over fixture rows written through its own command queue.
 * setUp pins the default time zone to UTC. It then enqueues a DbCommand that inserts a USB source
 * and a DLNA source with a host and port, four songs and four photos, and waits for the command's
 * onPostExecute. The static query helper likewise calls queryItems and blocks on a latch until the
 * ResultCallback hands over the vector. The tests compare titles, flow paths and metadata, often
 * feeding one entry's metadata in as the filters of the next query. The last test stores a scanned
 * batch through addItemsToSource before querying it back.
 */
package com.selteza.android.rmms.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.rmms.type.CommandScheduler;
import com.selteza.android.rmms.type.MediaTypes.MediaCategory;
import com.selteza.android.rmms.type.MediaTypes.MetadataKey;
import com.selteza.android.structure.HttpSource;
import com.selteza.android.structure.LocalDatabaseSource;
import com.selteza.android.structure.UrlSource;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The browse query (MediaDatabase.queryItems through the command queue) over rows already in
 * rmms.db: how filters narrow the views, where the "All" entries go, the photo date range, and the
 * host a network source's paths are given.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseQueryTest {

    /**
     * Singleton taken in setUp; the fixture writes and every query go through its queue.
     */
    private MediaDatabase database;
    /**
     * The previous default zone, restored after each test because the default zone is shared by
     * the whole process.
     */
    private TimeZone timeZone;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The app context is set before MediaDatabase.getInstance is first called.
        MainActivity.setAppContext(context);
        timeZone = TimeZone.getDefault();
        // With UTC the photo timestamps fall on the same day boundaries the date filters use,
        // whatever the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        database = MediaDatabase.getInstance(context);
        // The rows are written by a command on the database queue, like every other write.
        final CountDownLatch written = new CountDownLatch(1);
        new DbCommand<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                // Uses the database's own helper, so the rows land in the store the browse queries
                // read.
                SQLiteDatabase db = database.helper.getWritableDatabase();
                // A local source has no host and port 0.
                source(db, "bq-local", SourceType.USB, null, 0);
                source(db, "bq-nas", SourceType.DLNA, "nas.example", 9000);
                song(db, "bq-local", "bq1", "Bossa", "Luiz", "Dawn", "/m/bq1.mp3");
                song(db, "bq-local", "bq2", "Bossa", "Luiz", "Dusk", "/m/bq2.mp3");
                song(db, "bq-local", "bq3", "Bossa", "Maria", "Noon", "/m/bq3.mp3");
                // The stored uri names a host and port other than the source's; the network-song
                // test expects the query to replace them.
                song(db, "bq-nas", "bq4", "Samba", "Paulo", "Carnival", "http://old-host.example:5000/media/bq4.mp3");
                photo(db, "bq-local", "bqp1", "bq-trip", 1433030400L);  // 2015-05-31 00:00 UTC
                photo(db, "bq-local", "bqp2", "bq-trip", 1433116799L);  // 2015-05-31 23:59:59 UTC
                photo(db, "bq-local", "bqp3", "bq-trip", 1433116800L);  // 2015-06-01 00:00 UTC
                // This photo is one second before the range's first day, and the previous one is
                // the first second after its last day.
                photo(db, "bq-local", "bqp4", "bq-trip", 1432943999L);  // 2015-05-29 23:59:59 UTC
                db.close();
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                // Runs once the writes have finished, releasing setUp's wait below.
                written.countDown();
            }
        }.enqueue(CommandScheduler.UI);
        // setUp fails if the writing command does not finish within 10 seconds.
        assertTrue(written.await(10, TimeUnit.SECONDS));
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    /**
     * INSERT OR REPLACE lets each setUp overwrite rows that clash on a key instead of failing.
     * device_type stores the SourceType's ordinal, and json_md holds a device id built from the
     * source id.
     */
    private static void source(SQLiteDatabase db, String id, SourceType type, String host, int port) {
        db.execSQL("INSERT OR REPLACE INTO sources (_id, title, online, enabled, musicEnabled, photosEnabled, videosEnabled,"
                + " host, port, device_type, json_md) VALUES (?, ?, 1, 1, 1, 1, 1, ?, ?, ?, ?)",
                new Object[] { id, id, host, port, type.ordinal(), "{\"deviceid\":\"uuid:" + id + "\"}" });
    }

    /**
     * The album key joins source and album name, so Dawn on bq-local becomes bq-local/Dawn. The
     * track name is the file id, so song titles read bq1, bq2 and so on.
     */
    private static void song(SQLiteDatabase db, String source, String id, String genre, String artist, String album, String uri) {
        String albumKey = source + "/" + album;
        db.execSQL("INSERT OR REPLACE INTO files (_id, source_id, uri, rating) VALUES (?, ?, ?, 0)", new Object[] { id, source, uri });
        db.execSQL("INSERT OR REPLACE INTO album (album_key, album_name) VALUES (?, ?)", new Object[] { albumKey, album });
        db.execSQL("INSERT OR REPLACE INTO audio_metadata (file_id, album_key, artist_name, genre_name, track_name, track_number)"
                + " VALUES (?, ?, ?, ?, ?, 1)", new Object[] { id, albumKey, artist, genre, id });
    }

    /**
     * Every photo gets rotation 90, which the network test reads back. Each photo's name is its
     * id, and its photo_album row is what the album filter matches.
     */
    private static void photo(SQLiteDatabase db, String source, String id, String album, long taken) {
        db.execSQL("INSERT OR REPLACE INTO files (_id, source_id, uri, rating) VALUES (?, ?, ?, 0)", new Object[] { id, source, "/p/" + id });
        db.execSQL("INSERT OR REPLACE INTO photos_metadata (file_id, photo_name, date_taken, rotation) VALUES (?, ?, ?, 90)",
                new Object[] { id, id, taken });
        db.execSQL("INSERT OR REPLACE INTO photo_album (file_id, album_name) VALUES (?, ?)", new Object[] { id, album });
    }

    private Vector<MediaObject> query(MediaCategory category, Map<MetadataKey, String> filters) throws Exception {
        return query(database, category, filters);
    }

    /** Runs the browse query through the database's command queue and waits for its answer. */
    public static Vector<MediaObject> query(MediaDatabase database, MediaCategory category,
            Map<MetadataKey, String> filters) throws Exception {
        // queryItems answers through the callback, so a latch and a one-element list carry the
        // result back to the waiting thread.
        final CountDownLatch done = new CountDownLatch(1);
        final List<Vector<MediaObject>> result = new ArrayList<Vector<MediaObject>>();
        database.queryItems(filters, category, new ResultCallback<Vector<MediaObject>>() {
            @Override
            public void onResult(Vector<MediaObject> items) {
                result.add(items);
                done.countDown();
            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        }, CommandScheduler.UI);
        // The result is read only after the latch opens; the 10-second bound keeps a query that
        // never answers from hanging the test.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get(0);
    }

    /**
     * Returns a mutable map, so a test can add more keys, as the date-range test does.
     */
    private static Map<MetadataKey, String> filter(MetadataKey key, String value) {
        Map<MetadataKey, String> filters = new HashMap<MetadataKey, String>();
        filters.put(key, value);
        return filters;
    }

    private static List<String> titles(List<MediaObject> items) {
        List<String> titles = new ArrayList<String>();
        for (MediaObject item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void genreListsItsArtistsAfterAnAllEntryThatPlaysTheWholeGenre() throws Exception {
        // Genre Bossa has two artists, Luiz with two songs and Maria with one, so the list starts
        // with an All entry.
        Vector<MediaObject> artists = query(MediaCategory.MUSIC_ARTIST, filter(MetadataKey.GENRE, "Bossa"));

        assertEquals("[All, Luiz, Maria]", titles(artists).toString());
        // The All entry is an HttpSource whose metadata keeps the genre filter, so querying songs
        // with it returns all three Bossa songs.
        HttpSource all = (HttpSource) artists.get(0);
        assertEquals(BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ALL, all.getFlowPath());
        assertEquals(3, query(MediaCategory.MUSIC_SONG, all.metadata).size());
        // Artist entries carry the genre in their metadata, so the next level stays inside it.
        UrlSource luiz = (UrlSource) artists.get(1);
        assertEquals(BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST, luiz.getFlowPath());
        assertEquals("Bossa", luiz.metadata.get(MetadataKey.GENRE));

        // One artist in the genre, or the top level: no "All" entry.
        assertEquals("[Paulo]", titles(query(MediaCategory.MUSIC_ARTIST, filter(MetadataKey.GENRE, "Samba"))).toString());
        assertTrue(!titles(query(MediaCategory.MUSIC_ARTIST, new HashMap<MetadataKey, String>())).contains("All"));
    }

    @Test
    public void artistAlbumsLeadToTheAlbumsSongs() throws Exception {
        // Luiz has the albums Dawn and Dusk with one song each, giving All, Dawn, Dusk. The All
        // entry's metadata returns both songs.
        Vector<MediaObject> albums = query(MediaCategory.MUSIC_ALBUM, filter(MetadataKey.ARTIST, "Luiz"));

        assertEquals("[All, Dawn, Dusk]", titles(albums).toString());
        UrlSource dawn = (UrlSource) albums.get(1);
        assertEquals(BrowseRoot.ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALBUM, dawn.getFlowPath());
        // The title is the file id because song() stores the id as the track name.
        assertEquals("[bq1]", titles(query(MediaCategory.MUSIC_SONG, dawn.metadata)).toString());
        assertEquals(2, query(MediaCategory.MUSIC_SONG, ((HttpSource) albums.get(0)).metadata).size());
    }

    @Test
    public void photoDateRangeIncludesBothDays() throws Exception {
        // Combines the album filter with a from/to pair given as day strings.
        Map<MetadataKey, String> range = filter(MetadataKey.ALBUM, "bq-trip");
        range.put(MetadataKey.PHOTO_FROM_DATE, "2015-05-30");
        range.put(MetadataKey.PHOTO_TO_DATE, "2015-05-31");

        List<String> titles = titles(query(MediaCategory.PHOTO_PHOTO, range));

        // Sorting first means only which photos come back is checked, not the order of the query.
        Collections.sort(titles);
        // bqp1 at the first second and bqp2 at the last second of the to-day are included. bqp3,
        // one second later, and bqp4, one second before the from-day, are left out.
        assertEquals("[bqp1, bqp2]", titles.toString());
        range.remove(MetadataKey.PHOTO_FROM_DATE);
        // With only the to-date left, bqp4 now counts and bqp3 is still excluded: 3 photos.
        assertEquals(3, query(MediaCategory.PHOTO_PHOTO, range).size());
    }

    @Test
    public void networkSongGetsTheSourcesCurrentHostAndLocalSongKeepsItsPath() throws Exception {
        // Paulo's only song is the one on the DLNA source.
        MediaItem carnival = (MediaItem) query(MediaCategory.MUSIC_SONG, filter(MetadataKey.ARTIST, "Paulo")).get(0);
        MediaItem dawn = (MediaItem) query(MediaCategory.MUSIC_SONG, filter(MetadataKey.ALBUM, "Dawn")).get(0);
        MediaItem photo = (MediaItem) query(MediaCategory.PHOTO_PHOTO, filter(MetadataKey.ALBUM, "bq-trip")).get(0);

        // The stored uri's host and port are replaced by the source's current ones while the path
        // is kept. The local song's path comes back unchanged.
        assertEquals("http://nas.example:9000/media/bq4.mp3", carnival.getFilePath());
        assertEquals(SourceType.DLNA, carnival.getProvider());
        assertEquals("/m/bq1.mp3", dawn.getFilePath());
        assertEquals(90f, photo.getRotation(), 0f);
    }

    @Test
    public void scannedSongWithoutAnAlbumIsStoredWithTheRestOfItsBatch() throws Exception {
        // Overridden so the batch is stored under the bq-local id the fixture already uses.
        LocalDatabaseSource local = new LocalDatabaseSource(MediaType.UNKNOWN, "bq-local") {
            @Override
            public String getHashedIdentifier() {
                return "bq-local";
            }
        };
        // Intro has no album and Outro has one; the query below needs both to have been stored.
        MediaItemUSBAudio intro = new MediaItemUSBAudio();
        intro.setTitle("Intro");
        intro.setArtist("Rui");
        intro.setFilePath("/m/bqu1.mp3");
        MediaItemUSBAudio outro = new MediaItemUSBAudio();
        outro.setTitle("Outro");
        outro.setArtist("Rui");
        outro.setAlbum("Tapes");
        outro.setFilePath("/m/bqu2.mp3");
        final CountDownLatch stored = new CountDownLatch(1);
        // Writes through the same queue; the callback counts down once the batch is stored.
        database.addItemsToSource(new MediaItem[] { intro, outro }, local, 1, new ResultCallback<Void>() {
            @Override
            public void onResult(Void result) {
                stored.countDown();
            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        }, CommandScheduler.UI);
        assertTrue(stored.await(10, TimeUnit.SECONDS));

        // Rui appears only in this batch, so exactly these two songs are expected.
        List<String> titles = titles(query(MediaCategory.MUSIC_SONG, filter(MetadataKey.ARTIST, "Rui")));

        Collections.sort(titles);
        assertEquals("[Intro, Outro]", titles.toString());
    }
}
