/*
 * Drives the Go Pro purchase through the UI and the store, checking the gates at each stage.
 * MainActivity is built first so the store initializes; the store dialog is shown, and its
 * DisplayDialogActivity is built by hand from the captured intent, because Robolectric does not
 * launch started activities. With no paid SKUs set, the purchase leaves the gates locked and
 * starts no ScanIntentService. After setTestPurchasedSkus, the captured "mapped" intent is run as
 * a service, and the PURCHASED broadcast, the pid range, the theme and Dropbox are checked; a
 * hand-built "unmapped" intent then reverses them. Waiting is done by polling helpers that drain
 * the main looper.
 */
package com.selteza.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.selteza.android.TestServices;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.helpers.StoreManager;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.DisplayDialogActivity;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.DropboxSource;
import com.selteza.android.sync.ScanIntentService;
import com.selteza.android.upnp.PidManager;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Go Pro: the store dialog offers the upgrade, StoreManager starts the purchase on the Amazon
 * stand-in, which answers unpaid, so themes and Dropbox stay locked. Only after the test itself
 * tells the stand-in to answer paid does the purchase reach ScanIntentService's "mapped" path and
 * turn the gates on; the refund ("unmapped") turns them off again.
 */
@RunWith(RobolectricTestRunner.class)
public class GoProUpgradeTest {

    /**
     * Set in setUp and used by the helpers to read started services, broadcasts and preferences.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Gives code under test that reads MainActivity's static context the test application.
        MainActivity.setAppContext(app);
        // The library's query and UPnP services are not needed here: binding to them is refused.
        TestServices.refuseBinds(app, TestServices.QUERY_SERVICE, TestServices.UPNP_HOST);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the paid SKUs so a later test gets unpaid answers from the store.
        PurchasingManager.setTestPurchasedSkus(null);
    }

    @Test
    public void purchaseStaysLockedUntilStoreAnswersPaidAndRefundLocksAgain() throws Exception {
        // The main screen starts the store (and analytics, which records the purchase).
        TestServices.refuseBinds(app, TestServices.AUDIO_SERVICE, TestServices.PLAYBACK_SERVICE, TestServices.RENDERER_SERVICE);
        // Written before MainActivity is built, so the activity reads it at creation.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstrun", false).commit();
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        final StoreManager store = StoreManager.getInstance(app);
        // The store is taken as ready once it has written value1 into the amazonsettings
        // preferences; isPurchased is only checked after that.
        waitUntil(new Condition() {
            public boolean met() {
                return app.getSharedPreferences(app.getString(R.string.amazonsettings), 0).getString("value1", null) != null;
            }
        });
        assertFalse(store.isPurchased());
        String ownPackage = app.getPackageName();
        // The app's own theme package is chosen now, so the checks below can show it is refused
        // while locked and applied once paid.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme_preference", ownPackage).commit();

        // The dialog offers the upgrade; its OK button starts the purchase, which the store refuses.
        store.showDialog(screen);
        // showDialog starts DisplayDialogActivity; the test builds that activity from the captured
        // intent so the dialog appears.
        Intent dialogIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(DisplayDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        DisplayDialogActivity dialogScreen = Robolectric.buildActivity(DisplayDialogActivity.class, dialogIntent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogScreen.isFinishing());
        // Nothing positive can be waited for while checking that nothing happened, so the looper
        // simply runs for 300 ms of wall time.
        idleFor(300);

        assertFalse(store.isPurchased());
        // No ScanIntentService start means the unpaid answer never reached the "mapped" path.
        assertNull(nextScanIntent());
        assertFalse(unlocked());
        assertEquals("theme_type_reg", ThemeHandler.getInstance(app).getThemePackage());
        // Enabling is requested, but isEnabled2 must stay false while the upgrade is locked.
        DropboxSource dropbox = new DropboxSource();
        dropbox.setEnabled(true);
        assertFalse(dropbox.isEnabled2());

        // Only the test's own call makes the store answer paid.
        PurchasingManager.setTestPurchasedSkus(Collections.singleton(app.getString(R.string.entitlement_sku_pro)));
        store.startPurchase(screen);
        // A one-element array lets the anonymous Condition hand the found intent back to the test.
        final Intent[] mapped = new Intent[1];
        waitUntil(new Condition() {
            public boolean met() {
                mapped[0] = nextScanIntent();
                return mapped[0] != null;
            }
        });
        assertNotNull(mapped[0].getStringExtra("mapped"));
        assertTrue(store.isPurchased());
        // Robolectric does not run started services, so the captured intent is delivered to a
        // service built by the test.
        runService(mapped[0]);
        waitForBroadcast("com.selteza.android.inapp.PURCHASED");
        assertTrue(unlocked());
        // The theme is re-read after the unlock, so the earlier choice of the app's own package
        // now takes effect.
        ThemeHandler.getInstance(app).updateTheme();
        assertEquals(ownPackage, ThemeHandler.getInstance(app).getThemePackage());
        // Enabling is requested again, now that the gate is open.
        dropbox.setEnabled(true);
        assertTrue(dropbox.isEnabled2());

        // Refund.
        Intent unmapped = new Intent(app, ScanIntentService.class).putExtra("unmapped", "0x7f010000");
        // The refund is delivered the same way as the purchase, by running ScanIntentService with
        // the hand-built intent.
        runService(unmapped);
        waitForBroadcast("com.selteza.android.inapp.refunded");
        assertFalse(unlocked());
        assertFalse(dropbox.isEnabled2());
        // The refund also resets the stored theme choice, not only the package in use.
        assertEquals("theme_type_reg", PreferenceManager.getDefaultSharedPreferences(app).getString("theme_preference", null));
    }

    /** The next start of ScanIntentService, skipping other services' starts. */
    private Intent nextScanIntent() {
        // Drains the queue of started services and discards non-ScanIntentService starts; returns
        // null once the queue is empty, so each call sees only starts not yet consumed.
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (ScanIntentService.class.getName().equals(started.getComponent().getClassName())) return started;
        }
        return null;
    }

    private boolean unlocked() {
        // Unlocked means pickPid(0) returns a value inside a fixed range of sixteen values.
        int pid = PidManager.getInstance(app).pickPid(0);
        return pid >= 2130771968 && pid <= 2130771983;
    }

    private void runService(Intent intent) {
        // Creates the service and delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(ScanIntentService.class, intent).create().startCommand(0, 1);
    }

    private void waitForBroadcast(final String action) throws InterruptedException {
        waitUntil(new Condition() {
            public boolean met() {
                // Scans every broadcast sent so far, so one sent before this call still counts.
                List<Intent> sent = shadowOf(app).getBroadcastIntents();
                for (Intent i : sent) {
                    if (action.equals(i.getAction())) return true;
                }
                return false;
            }
        });
    }

    interface Condition {
        boolean met();
    }

    /**
     * Polls every 10 ms for up to 10 seconds, draining the main looper between checks; on timeout
     * the assertTrue fails with "timed out".
     */
    private static void waitUntil(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper repeatedly until the given milliseconds of wall time have passed,
     * whatever happens meanwhile.
     */
    private static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
