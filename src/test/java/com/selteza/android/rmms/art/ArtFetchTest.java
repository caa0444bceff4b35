/*
 * Runs the art scan against a local HTTP server that plays the role of the art service. The server
 * records the method, artist and album of each request it gets. It answers with JSON that lists
 * two image URLs on itself, and it serves a tiny PNG for any art request. The first test seeds one
 * album holding one song, then runs ThumbnailScanTask on a worker thread while the test thread
 * drains the main looper. Afterwards it checks the recorded requests, the thumbnail rows and the
 * downloaded files. The second test fetches a UTF-8 answer through JsonUtils.fetchJson and checks
 * that an accented character decodes intact.
 */
package com.selteza.android.rmms.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.selteza.android.TestServices;
import com.selteza.android.helpers.JsonUtils;
import com.selteza.android.rmms.database.RmmsDbHelper;
import com.selteza.android.rmms.processor.dlna.ThumbnailScanTask;
import com.selteza.android.rmms.query.QueryCommand;
import com.selteza.android.rmms.query.QueryListener;
import com.selteza.android.rmms.request.IdleTask;
import com.selteza.android.rmms.request.Task;
import com.selteza.android.structure.MediaObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Album and artist art: ThumbnailScanTask asks LastFmArtProvider (pointed at a server on
 * loopback by the "lastfm_service_url" setting) for each album and artist without art, downloads
 * the image into ThumbnailCache and stores its path in rmms.db.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtFetchTest {

    /**
     * Created inside each test and stopped in tearDown; it stays null if a test fails before
     * creating it.
     */
    private HttpServer server;
    /**
     * The server's handler threads add to this list while the test thread reads it, so it is a
     * synchronized Vector; each entry is method|artist|album.
     */
    private final List<String> queries = new Vector<String>();

    @After
    public void tearDown() {
        // Stops the server with no delay so its port is freed at once; the null check covers a
        // test that ended before the server existed.
        if (server != null) server.stop(0);
    }

    @Test
    public void albumAndArtistArtIsFetchedAndStored() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The library's query and UPnP services are not needed here: binding to them is refused.
        TestServices.refuseBinds(app, TestServices.QUERY_SERVICE, TestServices.UPNP_HOST);
        // Must run first, because the setting written below needs the port the server was bound
        // to.
        startServer();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Points the art provider's requests at the server's /2.0/ context instead of the real
        // service.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lastfm_service_url", base + "/2.0/").commit();
        // Art is fetched only off mobile data.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data is reported as disconnected, so the scan is not held back by the mobile-data
        // rule.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));

        // One source, one album k1 and one song by Ann Lee: the scan should ask once about the
        // album and once about the artist.
        SQLiteDatabase db = new RmmsDbHelper(app).getWritableDatabase();
        db.insert("sources", null, values("_id", "src1", "title", "Phone", "online", "1", "enabled", "1",
                "musicEnabled", "1", "photosEnabled", "1", "videosEnabled", "1"));
        db.insert("album", null, values("album_key", "k1", "album_name", "Blue Harbor"));
        db.insert("files", null, values("_id", "f1", "source_id", "src1", "uri", "/sdcard/Music/a.mp3"));
        db.insert("audio_metadata", null, values("file_id", "f1", "track_name", "Harbor Lights", "album_key", "k1",
                "artist_name", "Ann Lee"));

        // Every end callback sets done, so done[0] being true after the wait means the task
        // reported some end: completed, failed or cancelled.
        final UUID id = UUID.randomUUID();
        final boolean[] done = new boolean[1];
        final QueryListener listener = new QueryListener() {
            public void onStart(UUID jobId) { }
            public void onReceive(UUID jobId, List<MediaObject> items, int count, int total) { }
            public void onError(UUID jobId) { done[0] = true; }
            public void onComplete(UUID jobId) { done[0] = true; }
            public void onCancelled(UUID jobId) { done[0] = true; }
        };
        // A minimal command, giving the task only what it asks for: the listener, an idle command
        // and the job id.
        final ThumbnailScanTask task = new ThumbnailScanTask(new QueryCommand() {
            public QueryListener getListener() { return listener; }
            public Task getCommand() { return new IdleTask(); }
            public UUID getUuid() { return id; }
        });
        // The task runs off the main thread so the loop below can keep idling the main looper,
        // where the task's posted work runs, until the thread ends or 20 seconds pass.
        Thread worker = new Thread(new Runnable() {
            public void run() { task.execute(app); }
        });
        worker.start();
        long end = System.currentTimeMillis() + 20000;
        while (worker.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks that the listener heard an end; the worker may still be alive if the 20 seconds
        // ran out.
        assertTrue(done[0]);

        // The album request carries both artist and album. The artist request has no album
        // parameter, so param returns null and the entry reads "null".
        assertTrue(queries.toString(), queries.contains("album.getinfo|Ann Lee|Blue Harbor"));
        assertTrue(queries.toString(), queries.contains("artist.getinfo|Ann Lee|null"));
        // The stored uri must name a non-empty file, which shows the PNG was downloaded, and
        // failure_count stays 0 after a successful fetch.
        Cursor c = db.rawQuery("SELECT uri, failure_count FROM audio_thumbnails WHERE album_key = ?", new String[] {"k1"});
        assertTrue(c.moveToFirst());
        assertNotNull(c.getString(0));
        assertTrue(c.getString(0), new File(c.getString(0)).length() > 0);
        assertEquals(0, c.getInt(1));
        c.close();
        c = db.rawQuery("SELECT uri FROM artist_thumbnails WHERE artist_name = ?", new String[] {"Ann Lee"});
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(0), new File(c.getString(0)).length() > 0);
        c.close();
    }

    @Test
    public void aUtf8AnswerKeepsItsAccents() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/2.0/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // The body is encoded as UTF-8, so é goes out as two bytes, and the assertion
                // holds only if fetchJson decodes them as UTF-8.
                send(ex, "{\"album\":{\"name\":\"Caf\u00e9 del Mar\"}}".getBytes("UTF-8"));
            }
        });
        server.start();
        JSONObject json = JsonUtils.fetchJson("http://127.0.0.1:" + server.getAddress().getPort() + "/2.0/?method=album.getinfo");
        assertEquals("Caf\u00e9 del Mar", json.getJSONObject("album").getString("name"));
    }

    private void startServer() throws IOException {
        // An 8x8 image is encoded to PNG once, in memory; the same bytes answer every request
        // under /art/.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] pngBytes = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The port is read after the server is created so the JSON answers can hold absolute URLs
        // back to this server.
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/2.0/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String method = param(ex, "method");
                queries.add(method + "|" + param(ex, "artist") + "|" + param(ex, "album"));
                // Methods starting with "album" get an album object and all others get an artist
                // object. Each object lists small.png first, then album.png or artist.png.
                String key = method.startsWith("album") ? "album" : "artist";
                String json = "{\"" + key + "\":{\"image\":[{\"#text\":\"" + base + "/art/small.png\"},"
                        + "{\"#text\":\"" + base + "/art/" + key + ".png\"}]}}";
                send(ex, json.getBytes("UTF-8"));
            }
        });
        server.createContext("/art/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                send(ex, pngBytes);
            }
        });
        server.start();
    }

    private static String param(HttpExchange ex, String name) throws IOException {
        // Splits the raw query on "&" and each pair on its first "=" only, then URL-decodes the
        // value as UTF-8, so artist=Ann+Lee yields "Ann Lee". Returns null when the name is
        // absent.
        for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) return java.net.URLDecoder.decode(kv[1], "UTF-8");
        }
        return null;
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        // Declaring the exact body length lets the client read the whole body; closing the stream
        // ends the exchange.
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Takes alternating column names and values, the same way as in the suggestion test.
     */
    private static ContentValues values(String... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
        return v;
    }
}
