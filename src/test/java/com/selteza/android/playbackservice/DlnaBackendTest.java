/*
 * Runs one end-to-end scenario against a UPnP renderer hosted on loopback. The renderer is
 * announced to the app's UPnP service and its media route is chosen. A local file is then played
 * and must reach the renderer as SetAVTransportURI before Play. The remote control screen must
 * show the renderer's reported time, both when first opened and when reopened. Finally, an
 * out-of-range volume must arrive clamped. The UPnP host and the app's connection are shut down in
 * a finally block, so a failing assertion does not leave them running, and each wait polls through
 * LoopbackUpnp.waitFor because the renderer answers on other threads.
 */
package com.selteza.android.playbackservice;

import static com.selteza.android.rmms.device.upnp.LoopbackUpnp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.media.MediaRouter;
import android.widget.TextView;

import com.selteza.android.TestServices;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.browsing.Playlist;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.dlnacontrolpoint.LoopbackRenderer;
import com.selteza.android.dlnaserver.DlnaHttpServer;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.mediaplayer.ui.fragments.RemoteControlFragment;
import com.selteza.android.playback.playlist.PlaylistMode;
import com.selteza.android.rmms.device.upnp.LoopbackUpnp;
import com.selteza.android.structure.MediaItemUSBAudio;

import org.fourthline.cling.android.AndroidUpnpService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.UpnpService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * A DLNA renderer found on loopback becomes a media route; choosing it switches
 * PlaybackService to the DLNA backend, which sends SetAVTransportURI and Play to the renderer, and
 * the remote control screen shows the position the renderer reports.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaBackendTest {

    @Test
    public void choosingARendererRoutePlaysThereAndTheRemoteControlShowsItsPosition() throws Exception {
        final AviaTheApp app = (AviaTheApp) RuntimeEnvironment.getApplication();
        // Remote playback is kept up only on Wi-Fi or Ethernet; no tutorial over the screen.
        TestServices.wifi(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstrun", false).commit();
        AndroidUpnpService upnp = LoopbackUpnp.connectApp(app);
        final LoopbackRenderer renderer = new LoopbackRenderer("Bedroom TV");
        UpnpService host = LoopbackUpnp.host(renderer.device);
        final PlaybackService service = TestServices.runForBinds(app, PlaybackService.class);
        // As on a device, an unbind does not call the connection's onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        TestServices.refuseBinds(app, TestServices.AUDIO_SERVICE, TestServices.RENDERER_SERVICE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            LoopbackUpnp.announce(host, renderer.device, upnp);
            final MediaRouter router = MediaRouter.getInstance(app);
            final MediaRouter.RouteInfo[] route = new MediaRouter.RouteInfo[1];
            // The route appears only once discovery reaches the router, so it is polled for; if
            // several routes share the name, the last one wins.
            waitFor("the renderer's route", new Callable<Boolean>() {
                public Boolean call() {
                    for (MediaRouter.RouteInfo r : router.getRoutes()) {
                        if ("Bedroom TV".equals(r.getName())) {
                            route[0] = r;
                        }
                    }
                    return route[0] != null;
                }
            });
            router.selectRoute(route[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(service.isCurrentBackendRemote());

            // An item played from the browser while the renderer is chosen goes to the renderer.
            File file = new File(app.getFilesDir(), "song-" + UUID.randomUUID() + ".mp3");
            FileOutputStream out = new FileOutputStream(file);
            // Three arbitrary bytes: the renderer receives only the URL, so the content itself is
            // never checked.
            out.write(new byte[] { 1, 2, 3 });
            out.close();
            MediaItemUSBAudio item = new MediaItemUSBAudio("Song A");
            item.setFilePath(file.getPath());
            Playlist list = BrowsingManager.getInstance().getOrCreatePlaylist(MediaType.AUDIO);
            list.enqueueWithMode(item, PlaylistMode.JUKEBOX_MODE);
            service.play(list.getPlaylistId(), item);
            waitFor("Play on the renderer", new Callable<Boolean>() {
                public Boolean call() {
                    return renderer.actions.contains("Play");
                }
            });
            // SetAVTransportURI must appear in the renderer's log before Play, so that the
            // renderer is given the URI first and only then told to play it.
            int uriAt = renderer.actions.indexOf("SetAVTransportURI");
            assertTrue(uriAt >= 0 && uriAt < renderer.actions.indexOf("Play"));
            // The URL must use DlnaHttpServer's port and end with the file's name, which shows
            // that the file is served locally; the URI is passed as the failure message.
            assertEquals(DlnaHttpServer.getInstance().getPort(), URI.create(renderer.uri).getPort());
            assertTrue(renderer.uri, URI.create(renderer.uri).getPath().endsWith(file.getName()));

            // Now playing opens the remote control, which shows the renderer's 1:05 of 3:35.
            activity.doNowPlaying();
            shadowOf(Looper.getMainLooper()).idle();
            waitForPosition(activity);
            // Left and opened again, the remote control still shows the position.
            activity.onBackPressed();
            activity.doNowPlaying();
            shadowOf(Looper.getMainLooper()).idle();
            waitForPosition(activity);

            // A volume request is kept within the renderer's range before it is sent.
            service.setVolume(130);
            waitFor("the volume change", new Callable<Boolean>() {
                public Boolean call() {
                    return renderer.actions.contains("SetVolume 100");
                }
            });
        } finally {
            host.shutdown();
            LoopbackUpnp.disconnectApp();
        }
    }

    private static void waitForPosition(MainActivity activity) throws Exception {
        // Reads the fragment in main_middle that doNowPlaying shows; if another fragment type sits
        // there, the cast fails.
        final RemoteControlFragment remote = (RemoteControlFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_middle);
        waitFor("the renderer's position on the remote control", new Callable<Boolean>() {
            public Boolean call() {
                // startsWith 1:0 accepts 1:00 through 1:09, so the check still holds while the
                // renderer's 1:05 moves on by a few seconds; the 3:35 total must match exactly.
                return "3:35".equals(text(remote, R.id.time)) && text(remote, R.id.time_current).startsWith("1:0");
            }
        });
    }

    private static String text(RemoteControlFragment fragment, int id) {
        // The fragment must be attached and have its view, or getView returns null here.
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
