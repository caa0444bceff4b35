package com.selteza.android.playbackservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.media.MediaRouter;

import com.selteza.android.dlnacontrolpoint.LoopbackRenderer;
import com.selteza.android.dlnaserver.DlnaHttpServer;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.rmms.device.upnp.LoopbackUpnp;
import com.selteza.android.structure.MediaItemUSBAudio;

import org.fourthline.cling.android.AndroidUpnpService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.UpnpService;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Job 4: a DLNA renderer found on loopback becomes a media route; choosing it makes the DLNA backend
 * available (PlaybackService switches to a backend on that notice), which sends SetAVTransportURI
 * and Play to the renderer and reports the position the renderer gives.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaBackendTest {

    static class Recorder extends CastBackendsTest.Recorder {
        volatile Long position;
        volatile Long duration;

        @Override
        public void onReceivedPositionUpdate(IPlaybackServiceBackend backend, Long position, Long duration) {
            this.position = position;
            this.duration = duration;
        }
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choosingARendererRoutePlaysTheItemThereAndReportsItsPosition() throws Exception {
        final AviaTheApp app = (AviaTheApp) RuntimeEnvironment.getApplication();
        AndroidUpnpService upnp = LoopbackUpnp.connectApp(app);
        final LoopbackRenderer renderer = new LoopbackRenderer("Bedroom TV");
        UpnpService host = LoopbackUpnp.host(renderer.device);
        PlaybackServiceDLNABackend backend = new PlaybackServiceDLNABackend();
        final Recorder recorder = new Recorder();
        try {
            backend.setListener(recorder);
            backend.initialize(app);
            LoopbackUpnp.announce(host, renderer.device, upnp);

            final MediaRouter router = MediaRouter.getInstance(app);
            final MediaRouter.RouteInfo[] route = new MediaRouter.RouteInfo[1];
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
            assertTrue(backend.isCurrentlyAvailableForPlayback());
            assertEquals(Boolean.TRUE, recorder.availability.get(recorder.availability.size() - 1));

            File file = new File(app.getFilesDir(), "song-" + UUID.randomUUID() + ".mp3");
            FileOutputStream out = new FileOutputStream(file);
            out.write(new byte[] { 1, 2, 3 });
            out.close();
            MediaItemUSBAudio item = new MediaItemUSBAudio("Song A");
            item.setFilePath(file.getPath());
            backend.playItem(UUID.randomUUID(), item, 0, false);
            waitFor("Play on the renderer", new Callable<Boolean>() {
                public Boolean call() {
                    return renderer.actions.contains("Play");
                }
            });
            int uriAt = renderer.actions.indexOf("SetAVTransportURI");
            assertTrue(uriAt >= 0 && uriAt < renderer.actions.indexOf("Play"));
            assertEquals(DlnaHttpServer.getInstance().getPort(), URI.create(renderer.uri).getPort());
            assertTrue(renderer.uri, URI.create(renderer.uri).getPath().endsWith(file.getName()));

            backend.requestPositionInfoUpdate();
            waitFor("the position", new Callable<Boolean>() {
                public Boolean call() {
                    return recorder.position != null;
                }
            });
            assertEquals(Long.valueOf(65000L), recorder.position);
            assertEquals(Long.valueOf(215L), recorder.duration);

            // Volume requests are kept within the renderer's range before they are sent.
            backend.setVolume(130);
            backend.updateVolume(-250);
            waitFor("both volume changes", new Callable<Boolean>() {
                public Boolean call() {
                    return renderer.actions.contains("SetVolume 100") && renderer.actions.contains("SetVolume 0");
                }
            });
        } finally {
            backend.deactivate();
            host.shutdown();
            LoopbackUpnp.disconnectApp();
        }
    }
}
