/*
 * Tests the ticket search against a loopback HttpServer that answers every request with a fixed
 * body and records the last query string. The first test points the ticket_search_url preference
 * at that server, runs the screen's AsyncTasks on a PausedExecutorService, starts MainActivity
 * with only AudioService bound in-process, plays a song and opens Now playing. It then pumps the
 * looper and the paused tasks until the server has seen a query, and checks the query, the Tickets
 * menu item, the event list and the page intent of its only row. The second test checks that
 * JsonFetcher returns null for a body that is not JSON.
 */
package com.selteza.android.webdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ListView;

import com.selteza.android.TestServices;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.browsing.Playlist;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playback.AudioService;
import com.selteza.android.playback.playlist.PlaylistMode;
import com.selteza.android.playbackservice.PlaybackServiceLocalBackend;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * Tickets: while a song plays, the now playing screen searches the ticket catalogue (a
 * server on loopback here) for the song's artist; when events are found the Tickets menu item
 * shows, and choosing it lists the events, each row opening its ticket page.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketSearchTest {

    /**
     * Kept in a field so tearDown can stop it; each test starts at most one server.
     */
    private HttpServer server;
    /**
     * Written by the server's handler thread and read by the test thread, hence volatile.
     */
    private volatile String lastQuery;

    @After
    public void tearDown() {
        // Stops with no delay; skipped when the test never started a server.
        if (server != null) server.stop(0);
    }

    @Test
    public void nowPlayingOffersTicketsForTheArtist() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = serve("{\"response\":{\"numFound\":1,\"docs\":[{\"description\":\"Ann Lee Tickets\","
                + "\"city\":\"Austin\",\"state\":\"TX\",\"event_date_local\":\"2015-06-01T20:00:00Z\","
                + "\"urlpath\":\"ann-lee-tickets/austin-6-1-2015\",\"totalTickets\":42}]}}");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstrun", false)
                .putString("ticket_search_url", base + "/listingCatalog/select/").commit();
        // The screen's background tasks run when the test lets them, on this thread.
        PausedExecutorService tasks = new PausedExecutorService();
        // AsyncTasks submitted from now on wait in the paused executor until runAll() runs them on
        // the test thread.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // The audio service runs in this process; the others (the library's too) are not run here.
        TestServices.runForBinds(app, AudioService.class);
        TestServices.refuseBinds(app, TestServices.UPNP_HOST, TestServices.QUERY_SERVICE,
                TestServices.PLAYBACK_SERVICE, TestServices.RENDERER_SERVICE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        // A song by Ann Lee is queued and played on the phone, then Now playing is chosen in the drawer.
        MediaItemUSBAudio song = new MediaItemUSBAudio("Morning");
        song.setFilePath("/sdcard/Music/morning.mp3");
        song.setArtist("Ann Lee");
        // The player is told the song's file exists with a 180000 ms duration, so playback can
        // start without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(song.getFilePath())),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        Playlist queue = BrowsingManager.getInstance().getOrCreatePlaylist(MediaType.AUDIO);
        queue.enqueueWithMode(song, PlaylistMode.JUKEBOX_MODE);
        PlaybackServiceLocalBackend.getInstance().playItem(queue.getPlaylistId(), song, 0, false);
        idle();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);

        // Pumps both the main looper and the paused tasks every 50 ms until the server records a
        // query, or 20 seconds pass.
        long end = System.currentTimeMillis() + 20000;
        while (lastQuery == null && System.currentTimeMillis() < end) {
            idle();
            tasks.runAll();
            Thread.sleep(50);
        }
        idle();
        // The query must search the song's artist as a quoted phrase.
        assertTrue(String.valueOf(lastQuery), lastQuery.contains("+searchKeywords:\"Ann Lee\""));

        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_ticket).isVisible());
        menu.performIdentifierAction(R.id.menu_ticket, 0);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView events = (ListView) shadowOf(dialog).getView();
        assertEquals(1, events.getAdapter().getCount());
        // Each row is built as "description : city, state" from the served document.
        assertEquals("Ann Lee Tickets : Austin, TX", events.getAdapter().getItem(0));

        events.performItemClick(null, 0, 0);
        // Clicking the row starts an ACTION_VIEW intent whose URL ends with the document's
        // urlpath.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().endsWith("/ann-lee-tickets/austin-6-1-2015"));
    }

    @Test
    public void answerThatIsNotJsonGivesNull() throws Exception {
        String base = serve("<html>maintenance</html>");
        // A body that cannot be parsed as JSON makes fetchJson return null rather than throw.
        assertNull(JsonFetcher.fetchJson(base + "/listingCatalog/select/"));
    }

    /**
     * Runs every task now due on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String serve(final String body) throws IOException {
        // Port 0 lets the system pick a free port; the real one is read back to build the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // Records the query of every request, so lastQuery holds the most recent one.
                lastQuery = ex.getRequestURI().getQuery();
                byte[] bytes = body.getBytes("UTF-8");
                // The exact length of the UTF-8 bytes is sent as the content length, so the client
                // reads the whole body and stops.
                ex.sendResponseHeaders(200, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
