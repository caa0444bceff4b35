package com.selteza.android.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.android.Facebook;
import com.selteza.android.TestServices;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.facebook.FacebookConnector;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.FacebookFolderSource;
import com.selteza.android.structure.FacebookSource;
import com.selteza.android.structure.MediaObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Facebook: the connector's sign-in fails on the stand-in (which has no network) until the
 * test gives the session a token; signed in, FacebookSource offers its video and picture roots, the
 * Facebook entry of the Photos folders lists the albums and an album its photos from the Graph
 * answers the test stores in the stand-in; a session error is broadcast with its message; signing
 * out clears the session and broadcasts the status.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookAlbumsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MainActivity.setAppContext(app);
        // The library's query and UPnP services are not needed here: binding to them is refused.
        TestServices.refuseBinds(app, TestServices.QUERY_SERVICE, TestServices.UPNP_HOST);
    }

    @Test
    public void signInListAlbumsAndPhotosSessionErrorAndSignOut() throws Exception {
        FacebookConnector connector = FacebookConnector.getInstance(app);
        assertFalse(connector.isLoggedIn());
        connector.authorize();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.face_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(connector.isLoggedIn());

        connector.getSession().setAccessToken("token-1");
        assertTrue(connector.isLoggedIn());
        FacebookSource source = new FacebookSource();
        source.attach(app);
        assertEquals(2, source.getSubItems().size());
        assertEquals(MediaType.VIDEO, source.getSubItems().get(0).getMediaType());
        assertEquals(MediaType.PICTURE, source.getSubItems().get(1).getMediaType());

        // The Photos folders page holds the Facebook entry as RootBrowser makes it; opening it
        // asks the Graph for the albums, and opening an album asks for its photos.
        Facebook.putTestGraphAnswer("me/albums", "{\"data\":[{\"id\":\"101\",\"name\":\"Summer\"},{\"id\":\"102\",\"name\":\"\"}]}");
        Facebook.putTestGraphAnswer("101/photos", "{\"data\":[{\"name\":\"Beach\",\"source\":\"https://127.0.0.1/b.jpg\","
                + "\"picture\":\"https://127.0.0.1/b_s.jpg\",\"created_time\":\"2015-06-01T10:00:00+0000\"}]}");
        FacebookFolderSource albums = new FacebookFolderSource(MediaType.PICTURE, ItemKind.FOLDER);
        albums.setFlowPath(BrowseRoot.ROOT_PICTURE_FOLDERS);
        albums.attach(app);
        waitFor(albums);
        assertEquals(2, albums.getSubItems().size());
        assertEquals("Summer", albums.getSubItems().get(0).getTitle());
        assertEquals("facebook_1", albums.getSubItems().get(1).getTitle());
        assertEquals("101", ((FacebookFolderSource) albums.getSubItems().get(0)).getAccountName());

        FacebookFolderSource album = (FacebookFolderSource) albums.getSubItems().get(0);
        album.attach(app);
        waitFor(album);
        assertEquals(1, album.getSubItems().size());
        MediaObject photo = album.getSubItems().get(0);
        assertEquals("Beach", photo.getTitle());
        assertEquals("https://127.0.0.1/b.jpg", photo.getFilePath());

        // An expired session: the Graph answer is an OAuthException.
        Facebook.putTestGraphAnswer("101/photos",
                "{\"error\":{\"type\":\"OAuthException\",\"message\":\"Session has expired\",\"code\":190}}");
        album.attach(app);
        Intent error = waitForLast("com.selteza.android.facebook.session.error");
        assertTrue(error.getBooleanExtra("logout", false));
        assertTrue(error.getStringExtra("message").contains("Facebook session error"));

        connector.login(false);
        waitForLast("com.selteza.android.facebook.status");
        assertFalse(connector.isLoggedIn());
        assertEquals(app.getString(R.string.face_logout), ShadowToast.getTextOfLatestToast());
        assertEquals(null, app.getSharedPreferences("facebook-session", 0).getString("access_token", null));
    }

    @After
    public void tearDown() {
        Facebook.clearTestGraph();
    }

    /** Lets the page's Graph request run until its answer is listed. */
    private static void waitFor(FacebookFolderSource page) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!page.isReady()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Lets the main looper run until a broadcast of that action is sent; returns the last one. */
    private Intent waitForLast(String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (last(action) == null) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return last(action);
    }

    private Intent last(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }
}
