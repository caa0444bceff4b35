/*
 * Drives the Picasa sign-in and album listing against a local HttpServer that stands in for both
 * the Atom feed root and the JSON/OAuth2 endpoints. The feed root, the account token and the
 * preference URLs are pointed at the loopback port. Every request the handlers see is recorded, so
 * each test can check which token was sent. The account-manager test goes from availability to
 * connector to PicasaSource. The OAuth2 test goes from GoogleAuth's refresh-token exchange to
 * PicasaMediaSource over JSON. setUp and tearDown clear four singletons by reflection, so
 * connectors and sessions do not carry from one test to the next.
 */
package com.selteza.android.picasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.services.picasa.b;
import com.selteza.android.browse.MediaLoader;
import com.selteza.android.browse.PicasaSource;
import com.selteza.android.browse.PicasaSourceFactory;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.PicasaAuthMode;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemPicasaImage;
import com.selteza.android.structure.MediaObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Picasa: the availability check picks the account-manager sign-in when a Google account
 * can be added, the connector keeps the signed-in session, and PicasaSource lists the albums'
 * photos and videos from the feeds (served on loopback) with the account's token. Without an
 * account the OAuth2 sign-in refreshes its token at the token address and PicasaMediaSource lists
 * the same albums from the JSON feed.
 */
@RunWith(RobolectricTestRunner.class)
public class PicasaAlbumsTest {

    /**
     * Opening tag of every Atom body the server returns. It declares the gphoto and media prefixes
     * used in the entries that photo() builds, and each body closes it with </feed>.
     */
    private static final String ATOM = "<feed xmlns=\"http://www.w3.org/2005/Atom\" "
            + "xmlns:gphoto=\"http://schemas.google.com/photos/2007\" xmlns:media=\"http://search.yahoo.com/mrss/\">";

    /**
     * Created and started by startServer on a port the OS picks. It stays null in the test that
     * never starts it, which is why tearDown checks for null.
     */
    private HttpServer server;
    /**
     * Vector's methods are synchronized, and the handlers add to it from the server's threads. The
     * Atom handler stores each Authorization header; the JSON handler stores each query's
     * access_token part.
     */
    private final List<String> authorizations = new Vector<String>();
    /**
     * Bodies of the POSTs to the token path, in the order they arrive.
     */
    private final List<String> tokenPosts = new Vector<String>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MainActivity.setAppContext(app);
        // Clears the cached instances so each test builds its availability, connectors and
        // GoogleAuth afresh against its own preferences and accounts.
        reset(PicasaAvailability.class, "mInstance");
        reset(PicasaConnectorAuthMgr.class, "mInstance");
        reset(PicasaConnectorOauth2.class, "mInstance");
        reset(GoogleAuth.class, "mInstance");
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop(0);
        // Restores the real feed root and removes the test token, so later tests do not reach the
        // stopped loopback port.
        b.setRootUrlForTest("https://picasaweb.google.com/data/");
        GoogleAuthUtil.setTokenForTest("ann@example.com", null);
        reset(PicasaAvailability.class, "mInstance");
        reset(PicasaConnectorAuthMgr.class, "mInstance");
        reset(PicasaConnectorOauth2.class, "mInstance");
        reset(GoogleAuth.class, "mInstance");
    }

    @Test
    public void accountManagerSignInThenAlbumsPhotosAndVideosAreListed() throws Exception {
        // Registering a com.google authenticator is what makes isAvailable return true here. The
        // OAuth2 test registers none and gets false.
        shadowOf(AccountManager.get(app)).addAuthenticator("com.google");
        assertTrue(PicasaAvailability.getInstance().isAvailable(app, true));
        PicasaConnector connector = new PicasaFactory().getPicasaConnector(app, PicasaAuthMode.AUTH_MANAGER);
        assertTrue(connector instanceof PicasaConnectorAuthMgr);
        assertFalse(connector.isSessionValid());

        // Stands in for the bundle the account manager returns after sign-in: an account name and
        // its auth token.
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com");
        result.putString(AccountManager.KEY_AUTHTOKEN, "tok-1");
        connector.addAccountResult(result, false);
        assertTrue(connector.isSessionValid());
        // The newest broadcast carries the login status extra; the checked value is the
        // connector's success string.
        Intent status = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.selteza.android.picasa.login.sucess", status.getStringExtra("com.selteza.android.piacsa.status"));

        startServer();
        // Requests under /data/feed/api/user/default reach startServer's handler. Any other path
        // under this root has no context on the server.
        b.setRootUrlForTest("http://127.0.0.1:" + server.getAddress().getPort() + "/data/");
        GoogleAuthUtil.setTokenForTest("ann@example.com", "tok-1");
        MediaLoader source = new PicasaSourceFactory().createSource(app, PicasaAuthMode.AUTH_MANAGER);
        assertTrue(source instanceof PicasaSource);

        Vector<MediaObject> pictures = new Vector<MediaObject>();
        // The album list names album 5, and that album's feed holds one image and one video. A
        // PICTURE load keeps only the image.
        source.loadItems(MediaType.PICTURE, pictures);
        assertEquals(1, pictures.size());
        MediaItem photo = (MediaItem) pictures.get(0);
        assertTrue(photo instanceof MediaItemPicasaImage);
        assertEquals("beach.jpg", photo.getTitle());
        assertEquals("Trip", photo.getAlbum());
        assertEquals("http://127.0.0.1/beach.jpg", photo.getFilePath());
        // The feed's timestamp is 1500000000000 ms. The description holds that value divided by
        // 1000, in seconds.
        assertEquals("1500000000", ((MediaItemPicasaImage) photo).getDescription());

        Vector<MediaObject> videos = new Vector<MediaObject>();
        source.loadItems(MediaType.VIDEO, videos);
        assertEquals(1, videos.size());
        assertEquals("waves.mp4", videos.get(0).getTitle());
        // Every feed request over both loads, at least four of them, must carry the account token
        // as a bearer header.
        assertTrue(authorizations.toString(), authorizations.size() >= 4);
        for (String a : authorizations) assertEquals("Bearer tok-1", a);

        // Logging out must end the session that addAccountResult started.
        connector.logout();
        assertFalse(connector.isSessionValid());
    }

    @Test
    public void withoutGoogleAccountsTheOauthSignInIsUsed() {
        // With no com.google authenticator registered, the check fails, and both factories fall
        // back to the OAuth2 classes.
        assertFalse(PicasaAvailability.getInstance().isAvailable(app, true));
        assertTrue(new PicasaFactory().getPicasaConnector(app, PicasaAuthMode.OAUTH2) instanceof PicasaConnectorOauth2);
        assertTrue(new PicasaSourceFactory().createSource(app, PicasaAuthMode.OAUTH2) instanceof com.selteza.android.browse.PicasaMediaSource);
    }

    @Test
    public void oauth2SignInThenAlbumPhotosAndVideosAreListed() throws Exception {
        startServer();
        // A second context on the same server answers both the token endpoint and the JSON feeds
        // under /json/.
        server.createContext("/json/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery(), body;
                if (path.equals("/json/oauth2/token")) {
                    // The \A delimiter makes Scanner return the whole request body as a single
                    // token.
                    tokenPosts.add(new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
                    body = "{\"access_token\":\"tok-2\"}";
                } else {
                    // Stores the query from access_token= onward. The last loop checks that each
                    // one starts with the refreshed tok-2.
                    authorizations.add(query.substring(query.indexOf("access_token=")));
                    // A query without alt=json followed by another parameter gets an empty Atom
                    // feed instead of JSON.
                    if (!query.contains("alt=json&")) {
                        body = "<feed xmlns=\"http://www.w3.org/2005/Atom\"/>";
                    } else if (path.equals("/json/feed/user/default")) {
                        body = "{\"feed\":{\"entry\":[{\"title\":{\"$t\":\"Trip\"},\"gphoto$id\":{\"$t\":\"5\"}}]}}";
                    } else if (path.endsWith("/albumid/5") && query.contains("start-index=1&")) {
                        body = "{\"feed\":{\"entry\":[" + jsonPhoto("beach.jpg", "image") + "," + jsonPhoto("waves.mp4", "video") + "]}}";
                    } else {
                        body = "{\"feed\":{\"entry\":[]}}";
                    }
                }
                byte[] bytes = body.getBytes("UTF-8");
                ex.sendResponseHeaders(200, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/json/";
        // Both base URLs come from default preferences, so the token endpoint and the album list
        // are pointed at the loopback /json/ context.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("google_oauth2_url", base + "oauth2/")
                .putString("picasa_feed_url", base + "feed/user/default").commit();
        // The stored refresh token rt-1 is what the first token POST is later checked to begin
        // with.
        FileOutputStream saved = app.openFileOutput("refresh_token", 0);
        saved.write("rt-1".getBytes());
        saved.close();

        GoogleAuth auth = MainActivity.getGoogleAuth();
        assertTrue(auth.isLoggedIn());
        auth.beginUserAuthorization();
        // The authorization page loaded into the WebView must start with a code-type request at
        // the overridden auth address.
        assertTrue(shadowOf((WebView) auth.getView()).getLastLoadedUrl().startsWith(base + "oauth2/auth?response_type=code&"));
        PicasaConnector connector = new PicasaFactory().getPicasaConnector(app, PicasaAuthMode.OAUTH2);
        assertFalse(connector.isSessionValid());
        // The access token GoogleAuth returns is handed to the connector. The first recorded token
        // POST must carry rt-1 and the refresh_token grant type.
        connector.addAccountResult(auth.getAccessToken());
        assertTrue(connector.isSessionValid());
        assertTrue(tokenPosts.get(0), tokenPosts.get(0).startsWith("refresh_token=rt-1&"));
        assertTrue(tokenPosts.get(0), tokenPosts.get(0).endsWith("&grant_type=refresh_token"));

        MediaLoader source = new PicasaSourceFactory().createSource(app, PicasaAuthMode.OAUTH2);
        Vector<MediaObject> pictures = new Vector<MediaObject>();
        source.loadItems(MediaType.PICTURE, pictures);
        assertEquals(1, pictures.size());
        MediaItem photo = (MediaItem) pictures.get(0);
        assertTrue(photo instanceof MediaItemPicasaImage);
        // Titles from the JSON feed lose their extension, so "beach.jpg" becomes "beach", unlike
        // the Atom listing above, which kept it.
        assertEquals("beach", photo.getTitle());
        assertEquals("Trip", photo.getAlbum());
        assertEquals("http://127.0.0.1/beach.jpg", photo.getFilePath());

        Vector<MediaObject> videos = new Vector<MediaObject>();
        source.loadItems(MediaType.VIDEO, videos);
        assertEquals(1, videos.size());
        assertEquals("waves", videos.get(0).getTitle());
        // The counts cover the whole OAuth2 flow: three token POSTs and six feed requests, each
        // with tok-2 in its query.
        assertEquals(3, tokenPosts.size());
        assertEquals(6, authorizations.size());
        for (String a : authorizations) assertTrue(a, a.startsWith("access_token=tok-2"));
    }

    private void startServer() throws IOException {
        // Port 0 lets the OS choose a free port; the tests read it back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data/feed/api/user/default", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                authorizations.add(ex.getRequestHeaders().getFirst("Authorization"));
                String path = ex.getRequestURI().getPath();
                String body;
                // Album 5's feed has the two media entries. The user's root lists one album, Trip,
                // with id 5. Any other path gets an empty feed.
                if (path.endsWith("/albumid/5")) {
                    body = ATOM + photo("beach.jpg", "image/jpeg") + photo("waves.mp4", "video/mpeg4") + "</feed>";
                } else if (path.equals("/data/feed/api/user/default")) {
                    body = ATOM + "<entry><title>Trip</title><gphoto:id>5</gphoto:id></entry></feed>";
                } else {
                    body = ATOM + "</feed>";
                }
                byte[] bytes = body.getBytes("UTF-8");
                // Responds with the Atom media type and the exact byte length, then closes the
                // body to end the exchange.
                ex.getResponseHeaders().add("Content-Type", "application/atom+xml");
                ex.sendResponseHeaders(200, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    /**
     * Builds one Atom entry with the file name as title, a timestamp in milliseconds, the content
     * URL whose type tells image from video, and a 288-pixel thumbnail URL.
     */
    private static String photo(String name, String type) {
        return "<entry><title>" + name + "</title><gphoto:timestamp>1500000000000</gphoto:timestamp>"
                + "<media:group><media:content url=\"http://127.0.0.1/" + name + "\" type=\"" + type + "\"/>"
                + "<media:thumbnail url=\"http://127.0.0.1/s288/" + name + "\" width=\"288\" height=\"216\"/>"
                + "</media:group></entry>";
    }

    /**
     * JSON form of the same entry, in the $t and $-prefixed key style of the JSON feed, with
     * medium telling image from video.
     */
    private static String jsonPhoto(String name, String medium) {
        return "{\"title\":{\"$t\":\"" + name + "\"},\"gphoto$timestamp\":{\"$t\":\"1500000000000\"},"
                + "\"media$group\":{\"media$content\":[{\"url\":\"http://127.0.0.1/" + name + "\",\"medium\":\"" + medium + "\"}],"
                + "\"media$thumbnail\":[{\"url\":\"http://127.0.0.1/s288/" + name + "\"}]}}";
    }

    /**
     * Sets a static field to null through reflection, past its private access. The setUp and
     * tearDown steps use it to drop the cached singleton instances.
     */
    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
