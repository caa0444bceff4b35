/*
 * Runs one end-to-end scenario against the app's UPnP stack. The app's service is connected on
 * loopback, a Recorder listens to DeviceManager, and a MediaServer LocalDevice is hosted on a
 * separate jUPnP stack and announced to the app. The test waits for the server's title to be
 * reported added, disables the host's router so it stops answering without leaving, calls refresh,
 * and waits for the removal. waitFor and the final check both drain the main looper, so callbacks
 * posted there are delivered. The host stack is shut down in a finally block whatever the outcome.
 */
package com.selteza.android.rmms.device.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.rmms.device.SourceListener;
import com.selteza.android.structure.DlnaServer;
import com.selteza.android.upnp.SecondUpnpStack;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fourthline.cling.android.AndroidUpnpService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.UpnpService;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A server that does not answer: a media server on loopback is found, then goes silent (no
 * goodbye). On the refresh of the sources UpnpDeviceManager drops it, the source is reported as
 * removed (through DeviceManager), and the new search does not bring it back.
 */
@RunWith(RobolectricTestRunner.class)
public class SilentServerTest {

    /** Records the servers reported as added and removed, by name. */
    static class Recorder implements SourceListener {
        /**
         * Copy-on-write lists let waitFor call contains() on the test thread while callbacks
         * append from another thread, without a ConcurrentModificationException.
         */
        final List<String> added = new CopyOnWriteArrayList<String>();
        final List<String> removed = new CopyOnWriteArrayList<String>();

        public void onSourceAdded(MediaDevice device) {
            // Only DlnaServer devices are recorded, by title; any other MediaDevice passing
            // through the listener is ignored.
            if (device instanceof DlnaServer) {
                added.add(((DlnaServer) device).getTitle());
            }
        }

        public void onSourceFileAdded(MediaDevice device, String path, int mediaType) {
        }

        public void onSourceRemoved(MediaDevice device) {
            if (device instanceof DlnaServer) {
                removed.add(((DlnaServer) device).getTitle());
            }
        }

        public void onSourceChanged(MediaDevice device) {
        }
    }

    @Test
    public void aServerThatGoesSilentIsDroppedOnRefresh() throws Exception {
        AviaTheApp app = (AviaTheApp) RuntimeEnvironment.getApplication();
        // Done before connecting, so the app's UPnP service starting next registers its servlet on
        // a fresh shared Jetty server.
        SecondUpnpStack.resetSharedJetty();
        AndroidUpnpService upnp = LoopbackUpnp.connectApp(app);
        UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
        Recorder sources = new Recorder();
        DeviceManager.getInstance(false).addListener(sources, true);

        // The device's only service; the manager set below creates the ConnectionManagerService
        // instance that answers its actions.
        LocalService<ConnectionManagerService> connections =
                new AnnotationLocalServiceBinder().read(ConnectionManagerService.class);
        connections.setManager(new DefaultServiceManager<ConnectionManagerService>(connections,
                ConnectionManagerService.class));
        // A random suffix keeps the title unique, so the frequency check below counts only this
        // run's server even if earlier servers are still known to the app.
        String name = "Shed NAS " + UUID.randomUUID().toString().substring(0, 4);
        // The MediaServer device type is what the test expects the app to surface as a DlnaServer
        // source for the Recorder.
        LocalDevice server = new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())),
                new UDADeviceType("MediaServer", 1),
                new DeviceDetails(name, new ManufacturerDetails("Test"), new ModelDetails("Loopback server")),
                new LocalService[] { connections });
        UpnpService host = SecondUpnpStack.start();
        host.getRegistry().addDevice(server);
        try {
            // Waits up to 20 seconds for the app to report the announced server as added.
            LoopbackUpnp.announce(host, server, upnp);
            waitFor(sources.added, name);

            // The server stops answering: its transports go down without a goodbye.
            host.getRouter().disable();
            // The refresh must drop the silent server and report it removed.
            manager.refresh();
            waitFor(sources.removed, name);

            // The refresh searched again; nothing answers, so the server stays gone.
            Thread.sleep(1500);
            // After the wait, the looper is drained so any late add from the new search would
            // reach the Recorder before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one add proves the new search did not bring the server back.
            assertEquals(1, Collections.frequency(sources.added, name));
            assertNull(manager.getRemoteDevice(server.getIdentity().getUdn().getIdentifierString()));
        } finally {
            // In finally, so the host stack's ports and Jetty server are released even when an
            // assertion fails.
            host.shutdown();
        }
    }

    /**
     * Polls every 50 ms for up to 20 seconds, draining the main looper on each pass; on timeout it
     * throws an AssertionError showing the names seen so far.
     */
    private static void waitFor(List<String> names, String name) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!names.contains(name)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + name + " in " + names);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
