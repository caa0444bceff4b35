/*
 * Tests the app's DLNA media server from both ends. The first test writes a song file and its
 * MediaStore row, starts the UPnP host and the DLNAServer service, then uses a second UPnP stack
 * as a control point to find the device by friendly name, browse and search its ContentDirectory,
 * and download the song over HTTP. The other tests call MediaContentDirectory directly, without
 * the network, to check a count of 0, metadata browses, unknown ids and per-artist folders, and
 * they fetch a .amr file from DlnaHttpServer. The browse and search helpers turn jUPnP's
 * asynchronous callbacks into blocking calls with a latch.
 */
package com.selteza.android.dlnaserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.selteza.android.TestServices;
import com.selteza.android.browse.FakeMediaStore;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.upnp.AviaUpnpServiceImpl;
import com.selteza.android.upnp.SecondUpnpStack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jupnp.UpnpService;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.message.header.UDADeviceTypeHeader;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.contentdirectory.callback.Search;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.item.Item;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The DLNA media server: switched on, DLNAServer publishes its MediaServer on the UPnP
 * host (AviaUpnpServiceImpl, loopback only); a jUPnP control point finds it, browses the tree
 * (MediaTree) and searches (ContentDirectoryQuery) over the phone's MediaStore rows, and fetches
 * the song's bytes from DlnaHttpServer.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaServerTest {

    @Test
    public void serverIsFoundBrowsedSearchedAndServesTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity.setAppContext(app);
        // Registers FakeMediaStore under the "media" authority, so content-resolver calls on
        // MediaStore URIs reach it.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // The download at the end of the test must return these bytes unchanged.
        byte[] bytes = "ID3 not really a song, but its bytes".getBytes("UTF-8");
        File song = new File(app.getFilesDir(), "one.mp3");
        FileOutputStream out = new FileOutputStream(song);
        out.write(bytes);
        out.close();
        ContentValues v = new ContentValues();
        // _data points at the file just written, which is what lets the fetched resource be
        // compared with bytes.
        v.put("_data", song.getPath());
        v.put("title", "One");
        v.put("album", "First Light");
        v.put("artist", "Ann");
        // MediaStore durations are in milliseconds, so 185000 is 3:05.
        v.put("duration", 185000);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);

        SecondUpnpStack.resetSharedJetty();
        // The UPnP host, handed to whoever binds it.
        AviaUpnpServiceImpl host = TestServices.runForBinds(app, AviaUpnpServiceImpl.class);
        // Switched on as the settings screen does it: the preference, then startService.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("DLNAServer", true)
                .putString("DLNAServerName", "Test Shelf").commit();
        // create() and then startCommand(flags 0, startId 1), the order in which the system calls
        // a started service. Idling the main looper afterwards runs anything the service posted to
        // it.
        ServiceController<DLNAServer> server = Robolectric.buildService(DLNAServer.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // A separate, independent UPnP stack acts as the remote control point.
        UpnpService controlPoint = SecondUpnpStack.start();
        try {
            // Sends a search for MediaServer:1 devices. Replies land in the registry
            // asynchronously, which is why the loop below polls.
            controlPoint.getControlPoint().search(new UDADeviceTypeHeader(new UDADeviceType("MediaServer", 1)));
            RemoteDevice device = null;
            // Polls every 100 ms for at most 100 rounds, about 10 seconds, and picks the device
            // whose friendly name is the one set in the preferences.
            for (int i = 0; i < 100 && device == null; i++) {
                Thread.sleep(100);
                for (RemoteDevice d : controlPoint.getRegistry().getRemoteDevices()) {
                    if ("Test Shelf".equals(d.getDetails().getFriendlyName())) {
                        device = d;
                    }
                }
            }
            assertNotNull("the media server was not found on loopback", device);
            Service directory = device.findService(new UDAServiceType("ContentDirectory"));

            // Browse: root, Music, All songs.
            DIDLContent root = browse(controlPoint, directory, "0");
            // The root lists exactly Music, Videos and Photos in that order. The titles come from
            // string resources, so the check follows the test's locale.
            assertEquals("[" + app.getString(R.string.music) + ", " + app.getString(R.string.videos) + ", "
                    + app.getString(R.string.photos) + "]", titles(root.getContainers()));
            // Index 0 is Music, and Music's first child is the All songs folder.
            DIDLContent music = browse(controlPoint, directory, root.getContainers().get(0).getId());
            assertEquals(app.getString(R.string.all_songs), music.getContainers().get(0).getTitle());
            DIDLContent allSongs = browse(controlPoint, directory, music.getContainers().get(0).getId());
            assertEquals("[One]", titles(allSongs.getItems()));

            // Search by class, as a control point lists all music.
            DIDLContent found = search(controlPoint, directory, "upnp:class derivedfrom \"object.item.audioItem\"");
            assertEquals("[One]", titles(found.getItems()));
            Item item = found.getItems().get(0);
            assertEquals("Ann", item.getCreator());
            assertEquals("audio/mp3", item.getFirstResource().getProtocolInfo().getContentFormat());

            // The resource URL names this phone's server; fetch it over loopback.
            URL url = new URL(item.getFirstResource().getValue());
            // The resource URL must carry the HTTP server's own port.
            assertEquals(DlnaHttpServer.getInstance().getPort(), url.getPort());
            assertArrayEquals(bytes, fetch(new URL("http", "127.0.0.1", url.getPort(), url.getFile())));
        } finally {
            // Everything is stopped in reverse order of start, even when an assertion fails.
            controlPoint.shutdown();
            server.destroy();
            host.onDestroy();
        }
    }

    @Test
    public void aBrowseAskingForEveryChildGetsThemAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity.setAppContext(app);
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");

        // A requested count of 0 asks for all children.
        BrowseResult result = new MediaContentDirectory().browse("0", BrowseFlag.DIRECT_CHILDREN, "*", 0, 0, null);
        DIDLContent root = new DIDLParser().parse(result.getResult());
        assertEquals("[" + app.getString(R.string.music) + ", " + app.getString(R.string.videos) + ", "
                + app.getString(R.string.photos) + "]", titles(root.getContainers()));
        // The reported count matches the three containers returned.
        assertEquals(3, result.getCountLong());
    }

    @Test
    public void aMetadataBrowseReturnsTheObjectItself() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity.setAppContext(app);
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        MediaContentDirectory directory = new MediaContentDirectory();

        // A METADATA browse on "0" returns the root container itself, with a child count of 3 for
        // Music, Videos and Photos.
        DIDLContent root = new DIDLParser().parse(directory.browse("0", BrowseFlag.METADATA, "*", 0, 0, null).getResult());
        assertEquals(1, root.getContainers().size());
        assertEquals("0", root.getContainers().get(0).getId());
        assertEquals(Integer.valueOf(3), root.getContainers().get(0).getChildCount());

        // The Music id is taken from a direct-children browse rather than assumed.
        String musicId = new DIDLParser().parse(directory.browse("0", BrowseFlag.DIRECT_CHILDREN, "*", 0, 0, null).getResult())
                .getContainers().get(0).getId();
        DIDLContent music = new DIDLParser().parse(directory.browse(musicId, BrowseFlag.METADATA, "*", 0, 0, null).getResult());
        assertEquals("[" + app.getString(R.string.music) + "]", titles(music.getContainers()));
        // The Music container's parent is the root, "0".
        assertEquals("0", music.getContainers().get(0).getParentID());

        try {
            // An unknown id has to raise ContentDirectoryException. A normal return falls through
            // to fail().
            directory.browse("no such object", BrowseFlag.METADATA, "*", 0, 0, null);
            fail("an unknown object was browsed");
        } catch (ContentDirectoryException expected) {
        }
    }

    @Test
    public void sameNamedFoldersOfTwoArtistsKeepTheirOwnSongs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity.setAppContext(app);
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // Two songs by two artists, with albums "One album" and "Two album".
        String[][] songs = {{"One", "Ann"}, {"Two", "Bob"}};
        for (String[] song : songs) {
            ContentValues v = new ContentValues();
            v.put("_data", "/sdcard/Music/" + song[0] + ".mp3");
            v.put("title", song[0]);
            v.put("album", song[0] + " album");
            v.put("artist", song[1]);
            v.put("duration", 185000);
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        }
        MediaContentDirectory directory = new MediaContentDirectory();

        // Music, Artists, then each artist's "All Songs" folder.
        DIDLContent music = browseDirect(directory, browseDirect(directory, "0").getContainers().get(0).getId());
        // Index 2 of Music's children is taken to be the Artists folder. Its children are expected
        // in the order Ann, Bob.
        DIDLContent artists = browseDirect(directory, music.getContainers().get(2).getId());
        assertEquals("[Ann, Bob]", titles(artists.getContainers()));
        // Each artist folder's first child is titled All songs. These folders share a title, so
        // each one's own id must bring back only that artist's song.
        DIDLObject annSongs = browseDirect(directory, artists.getContainers().get(0).getId()).getContainers().get(0);
        DIDLObject bobSongs = browseDirect(directory, artists.getContainers().get(1).getId()).getContainers().get(0);
        assertEquals(app.getString(R.string.all_songs), annSongs.getTitle());
        assertEquals("[One]", titles(browseDirect(directory, annSongs.getId()).getItems()));
        assertEquals("[Two]", titles(browseDirect(directory, bobSongs.getId()).getItems()));
    }

    @Test
    public void aRecordingOfATypeTheServerDoesNotKnowIsStillServed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] bytes = "#!AMR not really a voice memo".getBytes("UTF-8");
        File memo = new File(app.getFilesDir(), "memo.amr");
        FileOutputStream out = new FileOutputStream(memo);
        out.write(bytes);
        out.close();

        DlnaHttpServer server = DlnaHttpServer.getInstance();
        // The file's absolute path is registered with the server and then used as the URL path of
        // the request.
        server.addAllowedPath(memo.getPath());
        assertArrayEquals(bytes, fetch(new URL("http", "127.0.0.1", server.getPort(), memo.getPath())));
    }

    private static DIDLContent browseDirect(MediaContentDirectory directory, String id) throws Exception {
        return new DIDLParser().parse(directory.browse(id, BrowseFlag.DIRECT_CHILDREN, "*", 0, 0, null).getResult());
    }

    /**
     * Joins the titles in List.toString form, such as "[One]" or "[Ann, Bob]", so the comparisons
     * depend on order.
     */
    private static String titles(List<? extends DIDLObject> objects) {
        List<String> titles = new ArrayList<String>();
        for (DIDLObject o : objects) {
            titles.add(o.getTitle());
        }
        return titles.toString();
    }

    /**
     * The one-element arrays let the anonymous callback hand back its result. Either received or
     * failure releases the latch. The wait lasts 20 seconds, and a missing result fails with the
     * failure message included.
     */
    private static DIDLContent browse(UpnpService controlPoint, Service directory, String id) throws Exception {
        final DIDLContent[] result = new DIDLContent[1];
        final String[] failure = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        controlPoint.getControlPoint().execute(new Browse(directory, id, BrowseFlag.DIRECT_CHILDREN) {
            @Override
            public void received(ActionInvocation invocation, DIDLContent didl) {
                result[0] = didl;
                done.countDown();
            }

            @Override
            public void updateStatus(Status status) {
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                failure[0] = message;
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertNotNull("browse of " + id + " failed: " + failure[0], result[0]);
        return result[0];
    }

    private static DIDLContent search(UpnpService controlPoint, Service directory, String criteria) throws Exception {
        final DIDLContent[] result = new DIDLContent[1];
        final String[] failure = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The search starts from the root container, "0", so it covers the whole tree.
        controlPoint.getControlPoint().execute(new Search(directory, "0", criteria) {
            @Override
            public void received(ActionInvocation invocation, DIDLContent didl) {
                result[0] = didl;
                done.countDown();
            }

            @Override
            public void updateStatus(Status status) {
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                failure[0] = message;
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertNotNull("search failed: " + failure[0], result[0]);
        return result[0];
    }

    /**
     * Requires HTTP 200, then reads the body in 4096-byte chunks until read() returns -1 and
     * returns all of it.
     */
    private static byte[] fetch(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        return body.toByteArray();
    }
}
