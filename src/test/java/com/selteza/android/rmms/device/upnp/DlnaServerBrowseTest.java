/*
 * Runs a ContentDirectory on a second jUPnP stack over loopback, passes its description to the
 * app's own UPnP service, and waits for DeviceManager to report it through a SourceListener as a
 * DlnaServer with this run's random name. It then reloads the server's root and its "Music" folder
 * by marking each ready and attaching it, and polls until their sub-item lists fill. The Directory
 * serves the folder's twelve tracks in slices of the requested size, so they may arrive over one
 * request or several. The finally block stops both stacks, including when an assertion fails.
 */
package com.selteza.android.rmms.device.upnp;

import static com.selteza.android.rmms.device.upnp.LoopbackUpnp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.rmms.device.SourceListener;
import com.selteza.android.structure.DlnaServer;
import com.selteza.android.structure.MediaItemDLNAAudio;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.UpnpEntry;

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
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.StorageFolder;
import org.jupnp.support.model.item.MusicTrack;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.jupnp.util.MimeType;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A media server on loopback is found by UpnpDeviceManager, shows up as a source, and its
 * tree browses through UpnpMediaBrowser and ContainerBrowse.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaServerBrowseTest {

    /** A ContentDirectory with one folder ("Music", id 1) holding 12 tracks, served in pages. */
    public static class Directory extends AbstractContentDirectoryService {
        /**
         * Object "0" returns one container, object "1" returns a slice of tracks, and any other id
         * returns empty DIDL with count 0.
         */
        @Override
        public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
                long maxResults, SortCriterion[] orderby) {
            try {
                DIDLContent didl = new DIDLContent();
                if ("0".equals(objectID)) {
                    // The folder has id "1" and parent "0", which are the ids that the branch
                    // below and the root branch above answer to.
                    didl.addContainer(new StorageFolder("1", "0", "Music", "test", 1, 0L));
                } else if ("1".equals(objectID)) {
                    // The slice is clamped at 12. For example, firstResult 10 with maxResults 5
                    // gives only indices 10 and 11.
                    for (long i = firstResult; i < Math.min(12, firstResult + maxResults); i++) {
                        // Item ids are "1" followed by the index, so index 0 is "10" and index 11
                        // is "111". Titles count from 1, running from Track 1 to Track 12.
                        didl.addItem(new MusicTrack("1" + i, "1", "Track " + (i + 1), "Ann", "First Light", "Ann",
                                new Res(new MimeType("audio", "mpeg"), 3L, "00:03:35", 128L, "http://127.0.0.1:9/" + i + ".mp3")));
                    }
                    // Reports the number of items in this slice together with a total of 12, so
                    // the client can see whether more pages remain.
                    return new BrowseResult(new DIDLParser().generate(didl), didl.getCount(), 12);
                }
                long count = didl.getCount();
                // For the root and for unknown ids, the returned count and the total are equal.
                return new BrowseResult(new DIDLParser().generate(didl), count, count);
            } catch (Exception e) {
                // Any failure while building the DIDL XML comes out of the service call as an
                // unchecked exception.
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void serverOnLoopbackAppearsAsSourceAndItsTreeBrowses() throws Exception {
        AviaTheApp app = (AviaTheApp) RuntimeEnvironment.getApplication();
        // Binds the query service and the app's UPnP service, and connects UpnpDeviceManager to
        // the service bound here.
        final AndroidUpnpService upnp = LoopbackUpnp.connectApp(app);
        final CopyOnWriteArrayList<MediaDevice> added = new CopyOnWriteArrayList<MediaDevice>();
        // The listener is registered before the server exists, so the server's addition is seen.
        // Only additions are collected.
        DeviceManager.getInstance(false).addListener(new SourceListener() {
            public void onSourceAdded(MediaDevice device) {
                added.add(device);
            }

            public void onSourceFileAdded(MediaDevice device, String path, int mediaType) {
            }

            public void onSourceRemoved(MediaDevice device) {
            }

            public void onSourceChanged(MediaDevice device) {
            }
        }, true);

        // Reads the annotated service description from Directory. The DefaultServiceManager then
        // supplies the Directory instance that handles the calls.
        LocalService<Directory> directory = new AnnotationLocalServiceBinder().read(Directory.class);
        directory.setManager(new DefaultServiceManager<Directory>(directory, Directory.class));
        // The random suffix makes the name match only this run's server, not a device left from an
        // earlier test in the same process.
        final String name = "Attic NAS " + UUID.randomUUID().toString().substring(0, 4);
        LocalDevice server = new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())),
                new UDADeviceType("MediaServer", 1),
                new DeviceDetails(name, new ManufacturerDetails("Test"), new ModelDetails("Loopback server")),
                new LocalService[] { directory });
        UpnpService host = LoopbackUpnp.host(server);
        try {
            // The descriptors are fetched asynchronously on the app's executor, so the source
            // appears later and the wait below polls for it.
            LoopbackUpnp.announce(host, server, upnp);
            // The anonymous Callable cannot assign a local variable, so it stores the match in
            // this one-element array.
            final DlnaServer[] source = new DlnaServer[1];
            waitFor("the server among the sources", new Callable<Boolean>() {
                public Boolean call() {
                    for (MediaDevice device : added) {
                        if (device instanceof DlnaServer && name.equals(((DlnaServer) device).getTitle())) {
                            source[0] = (DlnaServer) device;
                        }
                    }
                    return source[0] != null;
                }
            });

            // As BrowserFragment reloads a root: mark it ready, then attach.
            source[0].resetSubItems();
            source[0].setReady(true);
            source[0].attach(app);
            waitFor("the root's children", new Callable<Boolean>() {
                public Boolean call() {
                    return source[0].getSubItems().size() > 0;
                }
            });
            // Exactly one child: the Directory's root holds only the Music folder.
            assertEquals(1, source[0].getSubItems().size());
            final UpnpEntry music = (UpnpEntry) source[0].getSubItems().get(0);
            assertEquals("Music", music.getTitle());

            // Opening the folder: the same reload on the folder's entry.
            music.setReady(true);
            music.attach(app);
            // Waits for exactly 12 items, the total the Directory reports.
            waitFor("the folder's 12 tracks", new Callable<Boolean>() {
                public Boolean call() {
                    return music.getSubItems().size() == 12;
                }
            });
            MediaObject track = music.getSubItems().get(0);
            // The track's audio/mpeg resource makes it a MediaItemDLNAAudio.
            assertTrue(track instanceof MediaItemDLNAAudio);
            assertEquals("Track 1", track.getTitle());
            // The last position holds Track 12, so the folder's list runs in the server's order
            // from the first track to the last.
            assertEquals("Track 12", music.getSubItems().get(11).getTitle());
        } finally {
            // Both stacks are stopped in finally, so a failed assertion still releases them before
            // the next test starts its own.
            host.shutdown();
            LoopbackUpnp.disconnectApp();
        }
    }
}
