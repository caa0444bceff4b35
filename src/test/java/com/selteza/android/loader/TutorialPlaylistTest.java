/*
 * Tests how a ContentSource loads the tutorial playlist. The first test serves a JSON body with a
 * Version and a one-item Playlist from a local com.sun HttpServer on a free port, and stores that
 * address under tutorial_json_url in the default preferences. It then takes the root of the
 * fragment that TabFragmentFactory returns for 5 and waits for it to load. The second test builds
 * a ContentSource aimed at a port whose server has been stopped and expects the bundled
 * R.raw.tutorial result. waitLoaded polls isReady for up to 15 s while running main-looper tasks.
 */
package com.selteza.android.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.selteza.android.TestServices;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.fragments.BrowserFragment;
import com.selteza.android.mediaplayer.ui.tabs.TabFragmentFactory;
import com.selteza.android.structure.ContentSource;
import com.selteza.android.structure.MediaItemYouTubeVideo;
import com.selteza.android.structure.MediaObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tutorial videos: the tutorial tab's source (ContentSource) runs PlaylistLoader, which
 * fetches the tutorial JSON with Volley from the address set in the "tutorial_json_url" setting,
 * and falls back to R.raw.tutorial when the address does not answer.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialPlaylistTest {

    /**
     * Kept in a field so tearDown can stop it; it is null when a test already stopped it.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        // The library's query and UPnP services are not needed here: binding to them is refused.
        Application app = RuntimeEnvironment.getApplication();
        TestServices.refuseBinds(app, TestServices.QUERY_SERVICE, TestServices.UPNP_HOST);
    }

    @After
    public void tearDown() {
        // Stops at once, with no delay for open exchanges.
        if (server != null) server.stop(0);
    }

    @Test
    public void tutorialJsonFromServerIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The served entry is built with the item's own toJson, so its format matches what
        // MediaItemYouTubeVideo writes.
        MediaItemYouTubeVideo video = new MediaItemYouTubeVideo(new JSONObject("{\"displayname\":\"Getting started\"}"));
        video.setFilePath("http://127.0.0.1/intro.mp4");
        final String body = new JSONObject().put("Version", "2.0")
                .put("Playlist", new JSONArray().put(video.toJson())).toString();
        // Port 0 lets the operating system pick a free port, which is read back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tutorial.json", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                // The exact byte length is sent in the headers, and closing the body stream
                // completes the response.
                byte[] b = body.getBytes("UTF-8");
                ex.getResponseHeaders().add("Content-Type", "application/json");
                ex.sendResponseHeaders(200, b.length);
                OutputStream out = ex.getResponseBody();
                out.write(b);
                out.close();
            }
        });
        server.start();

        // The Videos page's tutorial tab reads its address from the setting of that name.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tutorial_json_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/tutorial.json").commit();
        // commit() writes synchronously, so the address is stored before the factory builds the
        // tab and its source.
        ContentSource tutorial = (ContentSource) ((BrowserFragment) new TabFragmentFactory(app).getFragment(5)).getRoot();
        tutorial.attach(app);
        waitLoaded(tutorial);

        assertEquals(1, tutorial.getSubItems().size());
        MediaObject item = tutorial.getSubItems().get(0);
        assertEquals("Getting started", item.getTitle());
    }

    @Test
    public void unreachableAddressFallsBackToBundledTutorial() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binds to a free port, records it and stops the server, so nothing listens there; the
        // field is nulled so tearDown skips it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int port = server.getAddress().getPort();
        server.stop(0);
        server = null;

        // Arguments are the remote address, the name "tutorial.json", the bundled resource and the
        // media type.
        ContentSource tutorial = new ContentSource("http://127.0.0.1:" + port + "/tutorial.json",
                "tutorial.json", R.raw.tutorial, MediaType.VIDEO);
        tutorial.attach(app);
        waitLoaded(tutorial);

        // The bundled playlist (R.raw.tutorial) holds no entries.
        assertEquals(0, tutorial.getSubItems().size());
    }

    /**
     * Loops until the source is ready or 15 s pass, then asserts readiness, so a load that never
     * ends fails the test instead of hanging it.
     */
    private static void waitLoaded(ContentSource source) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!source.isReady() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(true, source.isReady());
    }
}
