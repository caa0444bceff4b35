/*
 * Runs the whole local-library path in one test. It fills a fake MediaStore with two songs, one
 * genre membership, a video and a photo, starts the query service in-process, refuses the UPnP
 * bind and creates DeviceManager. It then repeats the browse query against MediaDatabase while
 * idling the main looper, until each category holds the expected rows. Next it browses genres and
 * the songs of one album. Finally it submits a SourceScanTask of category UNKNOWN through
 * QueryManager and collects what its listener receives. Titles are compared as sorted strings, so
 * the order in which items come back does not matter.
 */
package com.selteza.android.rmms.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.selteza.android.TestServices;
import com.selteza.android.browse.FakeMediaStore;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.rmms.database.BrowseQueryTest;
import com.selteza.android.rmms.database.MediaDatabase;
import com.selteza.android.rmms.processor.QueryProcessorService;
import com.selteza.android.rmms.query.QueryListener;
import com.selteza.android.rmms.query.QueryManager;
import com.selteza.android.rmms.request.SourceScanTask;
import com.selteza.android.rmms.type.MediaTypes.MediaCategory;
import com.selteza.android.rmms.type.MediaTypes.MetadataKey;
import com.selteza.android.structure.UrlSource;
import com.selteza.android.structure.LocalDatabaseSource;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The local library: DeviceManager registers the local source (through the USB provider and
 * DriveManager), the scan indexes MediaStore audio, video and photos into rmms.db, and the browse
 * query returns them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalLibraryScanTest {

    private Application app;

    @Test
    public void localSourceIsScannedIntoRmmsDbAndBrowsable() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The static app context is set first, before DeviceManager and QueryManager are obtained
        // further down.
        MainActivity.setAppContext(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mobile data only: the art download after the scan stays off the network.
        TestServices.mobileData(app);

        // Registers FakeMediaStore under the "media" authority, so the MediaStore content URIs
        // used by the inserts below resolve to it.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        ContentResolver resolver = app.getContentResolver();
        // The returned id of song One is kept because the genre membership below needs it.
        long song1 = insert(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/one.mp3", "One",
                "album", "First Light", "artist", "Ann", "track", "1", "duration", "185000");
        insert(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/two.mp3", "Two",
                "album", "First Light", "artist", "Ann", "track", "2", "duration", "61000");
        // The new genre's id is the last path segment of the returned URI. It is used to build
        // that genre's members URI.
        long jazz = Long.parseLong(resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values("name", "Jazz")).getLastPathSegment());
        // Only One joins Jazz and Two has no genre, which fits the "[Jazz, Unknown]" genre list
        // expected further on.
        resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", jazz), values("audio_id", "" + song1));
        insert(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/Movies/trip.mp4", "Trip",
                "datetaken", "1433116800000", "duration", "95000");
        insert(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/beach.jpg", "Beach",
                "datetaken", "1433116800000", "bucket_id", "7", "bucket_display_name", "Camera");

        // The query service runs in this process; Robolectric hands its binder to bindService.
        TestServices.runForBinds(app, QueryProcessorService.class);
        // No UPnP service here: its bind fails, so the DLNA provider stays idle.
        TestServices.refuseBinds(app, TestServices.UPNP_HOST);

        // DeviceManager is created only after the content and the service bindings are in place.
        // The test never starts the scan itself; it only watches the database fill.
        DeviceManager manager = DeviceManager.getInstance(false);

        // An empty filter map means an unfiltered query. This waits until at least two songs are
        // present.
        Vector<MediaObject> songs = waitForItems(MediaCategory.MUSIC_SONG, new HashMap<MetadataKey, String>(), 2);
        // Exactly one enabled source is a LocalDatabaseSource.
        assertEquals(1, localSources(manager));
        assertEquals("[One, Two]", titles(songs));
        // titles() sorts only its own copy of the titles, so the order of the Vector is unknown
        // and One is picked by title.
        MediaItem one = (MediaItem) (songs.get(0).getTitle().equals("One") ? songs.get(0) : songs.get(1));
        assertEquals("/sdcard/Music/one.mp3", one.getFilePath());
        assertEquals("Ann", one.getArtist());
        // The MediaStore "track" value "1" comes back as the int 1.
        assertEquals(1, one.getTrackNumber());

        assertEquals("[Trip]", titles(waitForItems(MediaCategory.VIDEO_VIDEO, new HashMap<MetadataKey, String>(), 1)));
        Vector<MediaObject> photos = waitForItems(MediaCategory.PHOTO_PHOTO, new HashMap<MetadataKey, String>(), 1);
        assertEquals("[Beach]", titles(photos));
        // The photo's album is the bucket_display_name given at insert, "Camera".
        assertEquals("Camera", ((MediaItem) photos.get(0)).getAlbum());

        // Browsing down: the genre lists its artist, the artist's album node lists the album's songs.
        Vector<MediaObject> genres = query(MediaCategory.MUSIC_GENRE, new HashMap<MetadataKey, String>());
        assertEquals("[Jazz, Unknown]", titles(genres));
        // There is only one album, "First Light", so element 0 is that album. Its metadata map is
        // reused as the filter that narrows the song query to this album.
        Map<MetadataKey, String> albumFilter = ((UrlSource) query(MediaCategory.MUSIC_ALBUM, new HashMap<MetadataKey, String>()).get(0)).metadata;
        assertEquals("[One, Two]", titles(query(MediaCategory.MUSIC_SONG, albumFilter)));

        // A scan job of no one category, as a device's follow-up scan asks for, reads the songs.
        SourceScanTask anyKind = new SourceScanTask();
        // UNKNOWN ties the job to no single category. The assertion at the end expects it to
        // return the two songs.
        anyKind.setState(MediaCategory.UNKNOWN);
        // If several local sources existed, the last one would be used. The earlier count
        // assertion shows there is exactly one.
        for (MediaDevice source : manager.getEnabledSources()) {
            if (source instanceof LocalDatabaseSource) {
                anyKind.setSource(source);
            }
        }
        final List<MediaObject> received = new Vector<MediaObject>();
        final CountDownLatch done = new CountDownLatch(1);
        // A fresh random UUID is used as the job id; each callback receives it back.
        QueryManager.getInstance(app).submit(anyKind, new QueryListener() {
            public void onStart(UUID jobId) {
            }

            public void onReceive(UUID jobId, List<MediaObject> items, int count, int total) {
                // Each batch of items is appended, so results delivered over more than one call
                // all end up in received.
                received.addAll(items);
            }

            // Error, completion and cancellation all release the latch, so the loop below ends on
            // any outcome. Only the final titles check tells them apart.
            public void onError(UUID jobId) {
                done.countDown();
            }

            public void onComplete(UUID jobId) {
                done.countDown();
            }

            public void onCancelled(UUID jobId) {
                done.countDown();
            }
        }, UUID.randomUUID());
        // Uses the same wait as waitForItems: idle the main looper so posted callbacks run, sleep
        // 50 ms, and give up after 30 seconds.
        for (long end = System.currentTimeMillis() + 30000; done.getCount() > 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Only the two songs are expected; the video and the photo are not among the items
        // received.
        assertEquals("[One, Two]", titles(received));
    }

    /**
     * Takes an even number of strings, alternating key and value. For example ("name", "Jazz")
     * puts name=Jazz.
     */
    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    /**
     * The extra pairs go in first, then _data and title overwrite any keys of the same name. The
     * id is parsed from the returned URI, so a URI ending in /5 gives 5.
     */
    private static long insert(ContentResolver resolver, Uri uri, String path, String title, String... more) {
        ContentValues values = values(more);
        values.put("_data", path);
        values.put("title", title);
        return Long.parseLong(resolver.insert(uri, values).getLastPathSegment());
    }

    private static int localSources(DeviceManager manager) {
        int count = 0;
        for (MediaDevice source : manager.getEnabledSources()) {
            if (source instanceof LocalDatabaseSource) {
                count++;
            }
        }
        return count;
    }

    /**
     * For example, items titled "Two" and "One" give the string "[One, Two]".
     */
    private static String titles(List<MediaObject> items) {
        List<String> titles = new ArrayList<String>();
        for (MediaObject item : items) {
            titles.add(item.getTitle());
        }
        Collections.sort(titles);
        return titles.toString();
    }

    /** Repeats the browse query, letting the main looper run, until the scan has written enough rows. */
    private Vector<MediaObject> waitForItems(MediaCategory category, Map<MetadataKey, String> filters, int count) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        Vector<MediaObject> items;
        do {
            // Idling before each query lets work posted to the main looper run between attempts.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            items = query(category, filters);
        } while ((items == null || items.size() < count) && System.currentTimeMillis() < end);
        assertTrue("scan did not index " + category, items != null && items.size() >= count);
        return items;
    }

    private Vector<MediaObject> query(MediaCategory category, Map<MetadataKey, String> filters) throws Exception {
        // Reuses BrowseQueryTest's static query helper against the app's MediaDatabase instance.
        return BrowseQueryTest.query(MediaDatabase.getInstance(app), category, filters);
    }
}
