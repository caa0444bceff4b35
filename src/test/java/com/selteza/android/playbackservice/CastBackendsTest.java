/*
 * Checks that choosing a remote route in the media router switches PlaybackService to a remote
 * backend, and that the backend sends the device a URL that DlnaHttpServer serves from the local
 * file. setUp marks the network as Wi-Fi, refuses binds to the UPnP host and runs PlaybackService;
 * tearDown destroys it. The cast test registers a fake route provider and selects its route
 * directly. The Connect SDK test adds a discovered device, picks it through the main screen's
 * route chooser, then switches to a second device and back to the local route. In both tests, play
 * enqueues a small file in a new playlist and fetch reads the served URL over loopback so its
 * bytes can be compared.
 */
package com.selteza.android.playbackservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteDescriptor;
import android.support.v7.media.MediaRouteProvider;
import android.support.v7.media.MediaRouteProviderDescriptor;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.selteza.android.TestServices;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.cast2.CastManager;
import com.selteza.android.dlnaserver.DlnaHttpServer;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playback.playlist.PlaylistMode;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemUSBAudio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Choosing a Chromecast or a Connect SDK route switches PlaybackService to that backend, which
 * sends the item's URL from DlnaHttpServer to the device.
 */
@RunWith(RobolectricTestRunner.class)
public class CastBackendsTest {

    private AviaTheApp app;
    private PlaybackService service;

    /** A cast receiver as the media router sees it: one route of the app's cast category. */
    static class ReceiverProvider extends MediaRouteProvider {
        /**
         * Publishes one route whose control filter carries the cast category for appId, the same
         * category string a cast route selector for that id asks for.
         */
        ReceiverProvider(android.content.Context context, String appId) {
            super(context);
            IntentFilter filter = new IntentFilter();
            filter.addCategory(CastMediaControlIntent.categoryForCast(appId));
            ArrayList<IntentFilter> filters = new ArrayList<IntentFilter>();
            filters.add(filter);
            setDescriptor(new MediaRouteProviderDescriptor.Builder()
                    .addRoute(new MediaRouteDescriptor.Builder("receiver-1", "Kitchen speaker")
                            .addControlFilters(filters).setPlaybackType(1).build())
                    .build());
        }
    }

    @Before
    public void setUp() {
        app = (AviaTheApp) RuntimeEnvironment.getApplication();
        // Set only when absent, so a context already set by an earlier test stays in place.
        if (MainActivity.getAppContext() == null) {
            MainActivity.setAppContext(app);
        }
        // Remote playback is kept up only on Wi-Fi or Ethernet; the UPnP host is not run here.
        TestServices.wifi(app);
        TestServices.refuseBinds(app, TestServices.UPNP_HOST);
        // The instance returned here is the one the tests call and the one tearDown destroys.
        service = TestServices.runForBinds(app, PlaybackService.class);
    }

    @After
    public void tearDown() {
        service.onDestroy();
    }

    /** Plays the item the way the browser does: from a list, through the playback service. */
    private void play(MediaItem item) {
        // A new playlist on each call, so items from an earlier play are never queued ahead of
        // this one.
        UUID id = BrowsingManager.getInstance().createPlaylist(null, null);
        BrowsingManager.getInstance().getPlaylist(id).enqueueWithMode(item, PlaylistMode.JUKEBOX_MODE);
        service.play(id, item);
        // Idles so that work the backend posted to the main looper runs before the test reads
        // remote state.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Linear search by display name; it throws AssertionError instead of returning null, so a
     * missing route fails the test at once.
     */
    private MediaRouter.RouteInfo route(String name) {
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(app).getRoutes()) {
            if (name.equals(route.getName())) {
                return route;
            }
        }
        throw new AssertionError("no route " + name);
    }

    /** Taps the main screen's route button, then the route of that name in the chooser. */
    private void chooseOnMainScreen(String name) {
        // Refuses the binds the activity would start, so only its routing UI is exercised.
        TestServices.refuseBinds(app, TestServices.QUERY_SERVICE, TestServices.AUDIO_SERVICE, TestServices.RENDERER_SERVICE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        MediaRouteButton button = find(activity.getWindow().getDecorView(), MediaRouteButton.class);
        // The click opens the route chooser dialog, which the next lookup finds as the latest
        // dialog.
        assertTrue(button.performClick());
        idle();
        ListView routes = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < routes.getAdapter().getCount(); i++) {
            if (name.equals(((MediaRouter.RouteInfo) routes.getAdapter().getItem(i)).getName())) {
                // Clicks each row whose route has that name, passing a null view and the row index
                // as both position and id.
                routes.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null when
     * none exists.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private MediaItemUSBAudio song() throws Exception {
        // A random file name keeps files from different runs apart; the content is arbitrary bytes
        // for fetch to compare, not real audio.
        File file = new File(app.getFilesDir(), "song-" + UUID.randomUUID() + ".mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write("ID3 not really music".getBytes("UTF-8"));
        out.close();
        MediaItemUSBAudio item = new MediaItemUSBAudio("Song A");
        item.setFilePath(file.getPath());
        // As the phone's library scan stores it (QuickMediaScanner, %H-%M-%S).
        item.setDuration("00-03-35");
        return item;
    }

    /** Fetches the URL's path from the server's port on loopback. */
    private static byte[] fetch(String url) throws Exception {
        URI uri = URI.create(url);
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + uri.getPort()
                + uri.getRawPath()).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // Fails the test on any status other than 200 before the body is read.
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the body in chunks of up to 4096 bytes until the stream ends.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    @Test
    public void chromecastRouteStartsTheBackendWhichLoadsTheServedUrl() throws Exception {
        CastManager castManager = app.getCastManager(app);
        MediaRouter router = MediaRouter.getInstance(app);
        // Adding the provider makes its one route visible to route() once the looper has idled.
        router.addProvider(new ReceiverProvider(app, "CAST_APP_ID"));
        idle();
        router.selectRoute(route("Kitchen speaker"));
        idle();

        assertTrue(service.isCurrentBackendChromecast());
        assertEquals("Kitchen speaker", castManager.getSelectedRendererName());

        play(song());

        // The content id the cast backend loaded is the served URL, whose port must be
        // DlnaHttpServer's.
        String url = castManager.getRemoteMediaPlayer().getMediaInfo().getContentId();
        assertNotNull(url);
        assertEquals(DlnaHttpServer.getInstance().getPort(), URI.create(url).getPort());
        assertArrayEquals("ID3 not really music".getBytes("UTF-8"), fetch(url));
        // 00-03-35 read as hours, minutes and seconds is 3 × 60 + 35 = 215 seconds, which is the
        // 215000 ms checked as the stream duration.
        assertEquals(215000L, castManager.getRemoteMediaPlayer().getStreamDuration());
        // The custom channel told the receiver what is coming.
        assertTrue(castManager.getSentDataMessages().get(0).contains("media_type"));
    }

    @Test
    public void connectRouteConnectsTheDeviceAndPlaysTheServedUrl() throws Exception {
        CastManager castManager = app.getCastManager(app);
        // Both devices sit on loopback and differ only in their service's port.
        ConnectableDevice device = new ConnectableDevice("127.0.0.1", "Living room TV", "Apple TV");
        DeviceService airPlay = new DeviceService(new ServiceDescription("AirPlay", "127.0.0.1", 7000, "Living room TV"));
        device.addService(airPlay);
        // The TV is found on the network and offered by the main screen's route button.
        DiscoveryManager.getInstance().addDevice(device);
        idle();
        // Chosen through the chooser UI instead of selectRoute, so that the route button's
        // handling of Connect SDK routes is covered too.
        chooseOnMainScreen("Living room TV");

        assertTrue(device.isConnected());
        assertTrue(service.mCurrentPlaybackBackend instanceof PlaybackServiceConnectBackend);

        play(song());

        final MediaInfo[] played = new MediaInfo[1];
        // Asks the device service what it is playing; the answer goes into a one-element array
        // because an anonymous class can capture only final locals.
        airPlay.getMediaInfo(new MediaPlayer.MediaInfoListener() {
            public void onSuccess(MediaInfo info) {
                played[0] = info;
            }

            public void onError(ServiceCommandError error) {
            }
        });
        // The listener may be called from a posted task, so the looper idles before the answer is
        // read.
        idle();
        assertNotNull(played[0]);
        assertEquals("Song A", played[0].getTitle());
        assertArrayEquals("ID3 not really music".getBytes("UTF-8"), fetch(played[0].getUrl()));
        assertTrue(service.isCurrentlyPlaying());

        // Choosing another TV while this one plays moves playback there and stays there.
        ConnectableDevice bedroom = new ConnectableDevice("127.0.0.1", "Bedroom TV", "Apple TV");
        bedroom.addService(new DeviceService(new ServiceDescription("AirPlay", "127.0.0.1", 7001, "Bedroom TV")));
        DiscoveryManager.getInstance().addDevice(bedroom);
        idle();
        MediaRouter.getInstance(app).selectRoute(route("Bedroom TV"));
        idle();
        assertEquals("Bedroom TV", castManager.getSelectedRendererName());
        assertTrue(bedroom.isConnected());
        // Selecting the second device disconnects the first, so only one remote device is
        // connected at a time.
        assertTrue(!device.isConnected());
        assertTrue(service.mCurrentPlaybackBackend instanceof PlaybackServiceConnectBackend);

        // Going back to this device disconnects the TV, and playback falls back to this device.
        MediaRouter.getInstance(app).selectRoute(MediaRouter.getInstance(app).getDefaultRoute());
        idle();
        assertTrue(!bedroom.isConnected());
        assertTrue(!service.isCurrentBackendRemote());

        // A TV gone from the network is no longer offered.
        DiscoveryManager.getInstance().removeDevice(bedroom);
        idle();
        // Checks every remaining route by name, so the removed device's route must be gone
        // entirely.
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(app).getRoutes()) {
            assertTrue(!"Bedroom TV".equals(route.getName()));
        }
    }
}
