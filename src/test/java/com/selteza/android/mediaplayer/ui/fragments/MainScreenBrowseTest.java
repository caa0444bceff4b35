/*
 * Robolectric tests of browsing on the main screen. MediaStore rows go into a fake provider, the
 * library's scan indexes them, and the tests read what the drawer, the tabs and the browse pages
 * show. setUp resets the library singletons, seeds three songs on two albums by two artists plus
 * two videos, and chooses which services run in this process. It then starts the device manager
 * and blocks until the database holds the songs and albums; tearDown resets the singletons again.
 * waitForScan and waitForTitles poll against a deadline, draining the main looper and sleeping,
 * because scans and queries finish on other threads; tap and open act through the grid's item
 * click.
 */
package com.selteza.android.mediaplayer.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selteza.android.TestServices;
import com.selteza.android.browse.FakeMediaStore;
import com.selteza.android.controls.LazyLoadImageView;
import com.selteza.android.imagecache.ImageCacheManager;
import com.selteza.android.mediaplayer.Player;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.MediaPlayerUiHelper;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.rmms.database.MediaDatabase;
import com.selteza.android.rmms.database.ResultCallback;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.device.usb.storage.DriveManager;
import com.selteza.android.rmms.device.usb.storage.StorageMonitor;
import com.selteza.android.rmms.processor.QueryProcessorService;
import com.selteza.android.rmms.query.QueryManager;
import com.selteza.android.rmms.scan.ScanManager;
import com.selteza.android.rmms.type.CommandScheduler;
import com.selteza.android.rmms.type.MediaTypes.MediaCategory;
import com.selteza.android.rmms.type.MediaTypes.MetadataKey;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Jobs 1 and 2 of the main screen: the launcher's drawer, the Music tabs listing the phone's songs
 * (MediaStore rows indexed into the library by the local source's scan), drilling from an album
 * into its tracks and back, and the now-playing bar giving way to the now-playing screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenBrowseTest {

    /**
     * The Robolectric application that the seeded provider, the library and the started intents
     * all use.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs first, so that this test's device manager, database and scan are created against
        // this test's application rather than an earlier one.
        resetLibrarySingletons();
        app = RuntimeEnvironment.getApplication();
        MainActivity.setAppContext(app);
        // External storage is reported as mounted before the library starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mobile data only: the art download after the scan stays off the network.
        TestServices.mobileData(app);
        // No tutorial overlay over the screen.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstrun", false).commit();

        // The fake provider answers the "media" authority, so the rows inserted below are what the
        // scan reads.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        ContentResolver resolver = app.getContentResolver();
        // Three songs: two on First Light by Ann (tracks 1 and 2) and one on Night Songs by Bob,
        // giving 3 songs, 2 albums and 2 artists.
        song(resolver, "One", "First Light", "Ann", 1);
        song(resolver, "Two", "First Light", "Ann", 2);
        song(resolver, "Three", "Night Songs", "Bob", 1);
        // Two videos, Trip and Walk, stored at /sdcard/Movies/<title>.mp4.
        video(resolver, "Trip");
        video(resolver, "Walk");

        // The library's query service runs in this process.
        TestServices.runForBinds(app, QueryProcessorService.class);
        // Binds to the UPnP host fail, so no network devices join the library.
        TestServices.refuseBinds(app, TestServices.UPNP_HOST);
        // The playback service runs, so a clicked item is played; the audio and renderer services
        // are not run here: binding them fails, as for a service that won't start.
        TestServices.runForBinds(app, PlaybackService.class);
        TestServices.refuseBinds(app, TestServices.AUDIO_SERVICE, TestServices.RENDERER_SERVICE);
        // Creating the device manager starts the local source, and waitForScan then blocks until
        // its results are in the database.
        DeviceManager.getInstance(false);
        // The counts waited for, 3 songs and 2 albums, are the ones the seeded rows give.
        waitForScan(MediaCategory.MUSIC_SONG, 3);
        waitForScan(MediaCategory.MUSIC_ALBUM, 2);
    }

    @Test
    public void launcherShowsDrawerAndMusicTabListsTheSongs() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            entries.add(drawer.getAdapter().getItem(i).toString());
        }
        // The five drawer entries in order; positions 0 to 4 are used below as Music, Videos,
        // Photos, Sources and Now playing.
        assertEquals(Arrays.asList("Music", "Videos", "Photos", "Sources", "Now playing"), entries);

        // Position 0 opens Music, and idle lets the fragment change run before main_middle is
        // read.
        drawer.performItemClick(null, 0, 0);
        idle();
        SwipeViewFragment swipe = (SwipeViewFragment) middle(activity);
        // The tab strip is the first child of the indicator view, and its children are the tab
        // labels, seven of them for Music.
        LinearLayout tabs = (LinearLayout) ((android.view.ViewGroup) swipe.getView().findViewById(R.id.indicator)).getChildAt(0);
        assertEquals(7, tabs.getChildCount());
        assertEquals("Songs", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Albums", ((TextView) tabs.getChildAt(1)).getText().toString());

        // Fragment 0 is the Songs page; waitForTitles sorts the titles, so the three songs read as
        // One, Three, Two.
        BrowserFragment songs = (BrowserFragment) swipe.adapter.getFragment(0);
        assertEquals("[One, Three, Two]", waitForTitles(songs, 3).toString());

        // Videos, Albums: one folder per enabled source, among them the phone's storage.
        drawer.performItemClick(null, 1, 1);
        idle();
        SwipeViewFragment videos = (SwipeViewFragment) middle(activity);
        // Tab 4 of Videos lists one folder per source, and the page is switched before its
        // fragment is fetched.
        videos.viewPager.setCurrentItem(4);
        idle();
        // At least one folder is waited for, and the check is only that the external storage
        // directory's name is among them.
        List<String> folders = waitForTitles((BrowserFragment) videos.adapter.getFragment(4), 1);
        assertTrue(folders.toString(), folders.contains(Environment.getExternalStorageDirectory().getName()));
    }

    @Test
    public void anAlbumOpensItsTracksAndBackReturns() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        SwipeViewFragment swipe = (SwipeViewFragment) middle(activity);
        // Tab 1 is Albums, and idle lets the page change finish.
        swipe.viewPager.setCurrentItem(1);
        idle();
        BrowserFragment albums = (BrowserFragment) swipe.adapter.getFragment(1);
        assertEquals("[First Light, Night Songs]", waitForTitles(albums, 2).toString());

        // Tapping an album puts a new BrowserFragment, rooted at that album, into main_middle.
        BrowserFragment album = open(activity, albums, "First Light");
        assertEquals("First Light", album.getRoot().getTitle());
        assertEquals("[One, Two]", waitForTitles(album, 2).toString());

        // Back pops the album page, and the same swipe fragment instance is shown again rather
        // than a new one.
        activity.onBackPressed();
        idle();
        assertTrue(middle(activity) == swipe);

        // The same album reached through Artists and the artist's albums.
        swipe.viewPager.setCurrentItem(2);
        idle();
        BrowserFragment artists = (BrowserFragment) swipe.adapter.getFragment(2);
        assertEquals("[Ann, Bob]", waitForTitles(artists, 2).toString());
        // Ann has one album; opening it from her page shows the same two tracks as opening it from
        // the Albums tab.
        BrowserFragment artist = open(activity, artists, "Ann");
        assertEquals("[First Light]", waitForTitles(artist, 1).toString());
        assertEquals("[One, Two]", waitForTitles(open(activity, artist, "First Light"), 2).toString());
    }

    /** Taps the page's item of that title, as the user does; returns the page it opens. */
    private static BrowserFragment open(MainActivity activity, BrowserFragment page, String title) {
        // After the tap and idle, main_middle holds the page the tap opened.
        tap(page, title);
        return (BrowserFragment) middle(activity);
    }

    /** Taps the page's item of that title, as the user does. */
    private static void tap(BrowserFragment page, String title) {
        // Finds the first item with that title, searching from position 0; the title must already
        // be on the page.
        int position = 0;
        while (!page.browserAdapter.getItem(position).getTitle().equals(title)) {
            position++;
        }
        AbsListView grid = (AbsListView) page.getView().findViewById(R.id.frag_item_browser_grid);
        // The grid's own item click runs the page's listener, as a user's tap does.
        grid.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void aVideoClickedInTheVideosTabOpensPlayerWithTheTabsVideosQueued() throws Exception {
        // Videos are waited for here, because setUp waits only for songs and albums.
        waitForScan(MediaCategory.VIDEO_VIDEO, 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        idle();
        BrowserFragment videos = (BrowserFragment) ((SwipeViewFragment) middle(activity)).adapter.getFragment(0);
        assertEquals("[Trip, Walk]", waitForTitles(videos, 2).toString());

        tap(videos, "Walk");
        // The Player intent is recorded on the application's shadow and carries the file path as
        // "filePath".
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(Player.class.getName(), player.getComponent().getClassName());
        assertEquals("/sdcard/Movies/Walk.mp4", player.getStringExtra("filePath"));
        // Player finds the video in the video queue, which holds the tab's videos.
        PlaybackManager.QueuedMediaPlayer queue = PlaybackManager.getInstance(app).getPlayer();
        // The playback queue holds both of the tab's videos, and Walk's path is found among them.
        assertTrue(queue.selectItemWithPath("/sdcard/Movies/Walk.mp4"));
        assertEquals(2, queue.getmPlaylist().size());
    }

    @Test
    public void nowPlayingHidesTheNowPlayingBarWhileItsControlsShow() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The now-playing bar lives in its own container, so it stays the same fragment while the
        // middle page changes.
        NowPlayingFragment bar = (NowPlayingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.now_playing_bar);

        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
        idle();
        // Drawer position 4 opens the now-playing screen, and the bar is not allowed to show while
        // it is open.
        AudioPlaybackFragment nowPlaying = (AudioPlaybackFragment) middle(activity);
        assertFalse(bar.isAllowedToBeVisible());
        // Each toggle of playlist mode flips whether the bar may show: the first lets it show and
        // the second hides it again.
        nowPlaying.togglePlaylistMode();
        assertTrue(bar.isAllowedToBeVisible());
        nowPlaying.togglePlaylistMode();
        assertFalse(bar.isAllowedToBeVisible());

        // Leaving the now-playing screen with back lets the bar show again.
        activity.onBackPressed();
        idle();
        assertTrue(bar.isAllowedToBeVisible());
    }

    @After
    public void tearDown() throws Exception {
        // Reset again, so that the next test does not meet this test's singletons.
        resetLibrarySingletons();
    }

    /** The library's singletons outlive a test; each test starts them on its own application. */
    private static void resetLibrarySingletons() throws Exception {
        // For each listed class, every static field whose type is that same class is set to null;
        // fields of other types are left alone.
        for (Class<?> c : new Class<?>[] { DeviceManager.class, ScanManager.class, QueryManager.class,
                MediaDatabase.class, DriveManager.class, StorageMonitor.class }) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    // setAccessible lets private fields be written; Field.set on a static final
                    // field would still throw IllegalAccessException.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    private static Fragment middle(MainActivity activity) {
        // main_middle holds the page currently shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_middle);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the browse query run until the page's adapter shows count items; returns their titles, sorted. */
    private static List<String> waitForTitles(BrowserFragment page, int count) throws Exception {
        // Polls for up to 20 seconds, draining the main looper and sleeping 50 ms per round; on
        // timeout it returns whatever is shown, and the caller's assertion then fails.
        long end = System.currentTimeMillis() + 20000;
        while (page.browserAdapter.getCount() < count && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        // One more drain applies any results that arrived during the last sleep.
        idle();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < page.browserAdapter.getCount(); i++) {
            MediaObject item = page.browserAdapter.getItem(i);
            titles.add(item.getTitle());
        }
        // Sorted, so for example One, Two and Three read as [One, Three, Two].
        Collections.sort(titles);
        return titles;
    }

    /** Lets the local source's scan run until the library holds count entries of the category. */
    private void waitForScan(MediaCategory category, int count) throws Exception {
        // Waits up to 30 seconds; each round drains the looper, sleeps 50 ms, then asks the
        // database how many entries of the category it holds.
        long end = System.currentTimeMillis() + 30000;
        int found = 0;
        while (found < count && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
            // The query answers through a callback, so a latch waits for it and a one-element
            // array carries the count out of the anonymous class.
            final CountDownLatch done = new CountDownLatch(1);
            final int[] size = {0};
            // An empty filter map asks for every entry of the category.
            MediaDatabase.getInstance(app).queryItems(new HashMap<MetadataKey, String>(), category,
                    new ResultCallback<Vector<MediaObject>>() {
                        @Override
                        public void onResult(Vector<MediaObject> items) {
                            // A null result counts as zero entries.
                            size[0] = items == null ? 0 : items.size();
                            done.countDown();
                        }

                        @Override
                        public boolean isCancelled() {
                            // Never cancelled, so the query always reports back.
                            return false;
                        }
                    }, CommandScheduler.UI);
            // Each query must answer within 10 seconds, or the test fails at once.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            found = size[0];
        }
        // The loop stops at count or more, so an exact match is required: finding more entries
        // than expected also fails.
        assertEquals(count, found);
    }

    @Test
    public void aMainScreenMadeAgainShowsTheFragmentsQueuedForIt() {
        // As recreateActivity does it: the new screen starts before the old one is destroyed.
        ActivityController<MainActivity> old = Robolectric.buildActivity(MainActivity.class).setup();
        // The old screen is destroyed only after the new one is up, so the check is that the
        // queued fragment reaches the new screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        old.pause().stop().destroy();

        // openRemoteControl is called without an activity, and its fragment appears in main_middle
        // after idle.
        assertTrue(MediaPlayerUiHelper.openRemoteControl());
        idle();
        assertTrue(String.valueOf(middle(activity)), middle(activity) instanceof RemoteControlFragment);
    }

    @Test
    public void aRowWhoseArtBecomesLoadableReloadsItselfNotTheNewestRow() {
        // Two rows are set up; the second, set last, is the newest row, and it must not be the one
        // that reloads.
        LoadCountingView albumRow = new LoadCountingView(app);
        MediaItemUSBAudio album = new MediaItemUSBAudio();
        // A delayed thumbnail marks the album's art as not yet loadable.
        album.setDelayedLoadThumbnail(true);
        albumRow.setMediaObject(album, ImageCacheManager.ScaleType.FIT, true);
        new LoadCountingView(app).setMediaObject(new MediaItemUSBAudio(), ImageCacheManager.ScaleType.FIT, true);
        // The loads counted so far, so that the check below measures only what the flag change
        // causes.
        int loads = albumRow.loads;

        // The album's art lookup ends: its own row loads again.
        album.setDelayedLoadThumbnail(false);
        shadowOf(Looper.getMainLooper()).idle();
        // After the flag is cleared and the looper drained, the album's row has loaded exactly
        // once more.
        assertEquals(loads + 1, albumRow.loads);
    }

    /** Counts the images its loader sets; an unlaid-out row is set an empty one on each load. */
    static class LoadCountingView extends LazyLoadImageView {
        /**
         * Counts every setImageDrawable call on this row.
         */
        int loads;

        LoadCountingView(Context context) {
            super(context);
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            // Counted before super, so every call is counted, including one with an empty
            // drawable.
            loads++;
            super.setImageDrawable(drawable);
        }
    }

    private static void video(ContentResolver resolver, String title) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.TITLE, title);
        // Paths follow /sdcard/Movies/<title>.mp4; for example, Walk gives
        // /sdcard/Movies/Walk.mp4, the path the video test expects.
        v.put(MediaStore.Video.Media.DATA, "/sdcard/Movies/" + title + ".mp4");
        v.put(MediaStore.Video.Media.DURATION, 60000);
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    private static void song(ContentResolver resolver, String title, String album, String artist, int track) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.TITLE, title);
        // Paths follow /sdcard/Music/<title>.mp3, so each title gives a distinct path.
        v.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + title + ".mp3");
        v.put(MediaStore.Audio.Media.ALBUM, album);
        v.put(MediaStore.Audio.Media.ARTIST, artist);
        v.put(MediaStore.Audio.Media.TRACK, track);
        v.put(MediaStore.Audio.Media.DURATION, 60000);
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }
}
