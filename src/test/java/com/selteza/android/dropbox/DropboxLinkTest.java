/*
 * Drives the Dropbox link flow through one Robolectric test. With no purchase recorded, enabling a
 * DropboxSource leaves it disabled and DropboxManager holds no session or link. The test then
 * records a purchased SKU and reopens MainActivity. It drains started services until one targets
 * ScanIntentService, runs that service by hand, and polls the broadcast history until the
 * purchased action appears. After that, enabling succeeds, authentication finishes with the key
 * pair from setUp, and the crawl over the test files is awaited. setUp and tearDown reset the
 * shared static test state so it cannot leak between tests.
 */
package com.selteza.android.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.selteza.android.TestServices;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.DropboxSource;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.sync.ScanIntentService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Dropbox: enabling the Dropbox source (the link) is refused while the upgrade is unpaid.
 * Once the Amazon stand-in is told by the test to answer paid, the store's purchase updates reach
 * ScanIntentService's "mapped" path, linking runs, and DropboxCrawlTask lists what the Dropbox
 * stand-in holds.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxLinkTest {

    /**
     * Application shared by setUp, the test and sent(), which reads its recorded broadcasts.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MainActivity.setAppContext(app);
        // The library's query and UPnP services are not needed here: binding to them is refused.
        TestServices.refuseBinds(app, TestServices.QUERY_SERVICE, TestServices.UPNP_HOST);
        // Each test starts with no Dropbox files and a known key pair; the key "token-key" is what
        // the test later expects to find stored.
        DropboxAPI.clearTestFiles();
        AndroidAuthSession.setTestAuthorisation("token-key", "token-secret");
    }

    @After
    public void tearDown() throws Exception {
        // Undoes every static test setting made by setUp or the test, so a later test sees no
        // purchase, no authorisation and no files.
        PurchasingManager.setTestPurchasedSkus(null);
        AndroidAuthSession.setTestAuthorisation(null, null);
        DropboxAPI.clearTestFiles();
    }

    @Test
    public void linkIsRefusedUnpaidThenRunsAndCrawlsOncePaid() throws Exception {
        // The Dropbox sign-in starts from the main screen; the playback services are not run here.
        TestServices.refuseBinds(app, TestServices.AUDIO_SERVICE, TestServices.PLAYBACK_SERVICE, TestServices.RENDERER_SERVICE);
        // Kept so that this first screen can be torn down before the purchase is restored.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        DropboxSource source = new DropboxSource();
        source.setEnabled(true);
        // Without a purchased SKU the enable request does not take: isEnabled2 stays false and
        // DropboxManager reports no session, no finished authentication and no link.
        assertFalse(source.isEnabled2());
        assertNull(DropboxManager.getInstance().getSession());
        assertFalse(DropboxManager.getInstance().finishAuthentication());
        assertFalse(DropboxManager.getInstance().isLinked());

        // The test's own call makes the store answer paid; the main screen, opened again, restores
        // the purchase.
        PurchasingManager.setTestPurchasedSkus(Collections.singleton(app.getString(R.string.entitlement_sku_pro)));
        // Destroying the first screen and building a new one runs MainActivity's setup again after
        // the purchase is set.
        screen.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).setup();
        // A one-element array holds the found intent. Each pass drains every started service, so
        // the last one aimed at ScanIntentService wins.
        final Intent[] mapped = new Intent[1];
        // A 10 s deadline shared by this wait and the wait for the purchased broadcast; it is
        // reset only before the crawl.
        long end = System.currentTimeMillis() + 10000;
        while (mapped[0] == null) {
            assertTrue("no mapped intent", System.currentTimeMillis() < end);
            idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (ScanIntentService.class.getName().equals(started.getComponent().getClassName())) mapped[0] = started;
            }
        }
        assertTrue(mapped[0].hasExtra("mapped"));
        // Robolectric does not run a started service by itself, so the captured intent is run here
        // with flags 0 and start id 1.
        Robolectric.buildService(ScanIntentService.class, mapped[0]).create().startCommand(0, 1);
        // Polls the broadcast history until the purchased action appears; the assertion fails the
        // test once the shared deadline passes.
        while (!sent("com.selteza.android.inapp.PURCHASED")) {
            assertTrue("not unlocked", System.currentTimeMillis() < end);
            idle();
        }

        source.setEnabled(true);
        assertTrue(source.isEnabled2());
        // The screen finishes the link when it comes back from the Dropbox sign-in.
        assertTrue(DropboxManager.getInstance().finishAuthentication());
        assertTrue(DropboxManager.getInstance().isLinked());
        // The key given in setUp is stored in the "Dropbox" preferences under "DropboxKey".
        assertEquals("token-key", app.getSharedPreferences("Dropbox", 0).getString("DropboxKey", null));

        // Four entries are added but only three titles are expected; the assertions name just the
        // folder and the audio file.
        DropboxAPI.addTestFolder("/Holidays");
        DropboxAPI.addTestFile("/song.mp3", "audio/mpeg", new Date(), new byte[] {1});
        DropboxAPI.addTestFile("/clip.mp4", "video/mp4", new Date(), new byte[] {2});
        DropboxAPI.addTestFile("/notes.txt", "text/plain", new Date(), new byte[] {3});
        // Attaching starts the crawl; isReady is polled, with a fresh 10 s deadline, until the
        // crawl is done.
        source.attach(app);
        end = System.currentTimeMillis() + 10000;
        while (!source.isReady()) {
            assertTrue("crawl did not finish", System.currentTimeMillis() < end);
            idle();
        }
        List<String> titles = new ArrayList<String>();
        for (MediaObject o : source.getSubItems()) titles.add(o.getTitle());
        assertEquals(titles.toString(), 3, titles.size());
        assertTrue(titles.toString(), titles.contains("Holidays"));
        // Either form of the title is accepted, with or without the extension.
        assertTrue(titles.toString(), titles.contains("song.mp3") || titles.contains("song"));
    }

    /**
     * Scans every broadcast the application has sent so far and returns true at the first whose
     * action matches; it returns false when none does.
     */
    private boolean sent(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }

    /**
     * Runs the main looper's pending tasks, then sleeps 10 ms so background threads can progress
     * between polling passes.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

}
