package com.selteza.android.mediaplayer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.selteza.android.TestServices;
import com.selteza.android.browse.FakeMediaStore;
import com.selteza.android.dlnaserver.DLNAServer;
import com.selteza.android.facebook.FacebookConnector;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.fragments.SourcesFragment;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.rmms.processor.QueryProcessorService;
import com.selteza.android.rmms.scan.ScanManager;
import com.selteza.android.structure.FacebookSource;
import com.selteza.android.structure.LocalDatabaseSource;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * On the main screen, the Sources page lists the phone's own source with its actions, a
 * Facebook sign-in loads the source being browsed, and Settings opens the first settings page, whose
 * changes reach the code that reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class SourcesAndSettingsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MainActivity.setAppContext(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mobile data only: nothing is fetched from the network.
        TestServices.mobileData(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstrun", false)
                .putBoolean("show_sources_help", false).commit();
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        TestServices.runForBinds(app, QueryProcessorService.class);
        TestServices.refuseBinds(app, TestServices.UPNP_HOST);
        // The playback services are not run here: binding them fails, as for a service that won't start.
        TestServices.refuseBinds(app, TestServices.AUDIO_SERVICE, TestServices.PLAYBACK_SERVICE, TestServices.RENDERER_SERVICE);
    }

    @Test
    public void sourcesListsTheLocalSourceAndItsScan() throws Exception {
        LocalDatabaseSource local = waitForLocalSource();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 3, 3);
        idle();
        SourcesFragment sources = (SourcesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_middle);
        StickyListHeadersListView list = (StickyListHeadersListView) sources.getView().findViewById(R.id.source_chooser_list_view);
        ListAdapter adapter = list.getWrappedAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == local) {
                position = i;
            }
        }
        assertTrue("local source not listed", position >= 0);

        View row = adapter.getView(position, null, list);
        assertEquals(local.getTitle(), ((TextView) row.findViewById(R.id.source_title)).getText().toString());
        // The phone's own source cannot be turned off, so it has no on/off switch; it offers a scan.
        assertEquals(View.GONE, row.findViewById(R.id.source_enable).getVisibility());
        View rescan = row.findViewById(R.id.source_rescan);
        assertEquals(View.VISIBLE, rescan.getVisibility());

        // Once the source's first scan has ended, the click starts a new scan of it. That scan is
        // started by the thread that registered the source, so it may not have begun yet.
        ScanManager scans = ScanManager.getInstance(app);
        long end = System.currentTimeMillis() + 20000;
        while (scans.isScanStarted(local) || !scans.isScanComplete(local)) {
            assertTrue("the first scan did not end", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(50);
        }
        rescan.performClick();
        assertTrue(scans.isScanStarted(local));
    }

    @Test
    public void settingsOpensThePageAndTheServerSettingIsActedOn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.settings));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrefsPage1.class.getName(), started.getComponent().getClassName());

        PrefsPage1 page = Robolectric.buildActivity(PrefsPage1.class, started).setup().get();
        CheckBoxPreference server = (CheckBoxPreference) page.findPreference("DLNAServer");
        assertFalse(server.isChecked());
        server.setChecked(true);

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("DLNAServer", false));
        List<String> services = new ArrayList<String>();
        Intent service;
        while ((service = shadowOf(page).getNextStartedService()) != null) {
            services.add(service.getComponent().getClassName());
        }
        assertTrue(services.toString(), services.contains(DLNAServer.class.getName()));
    }

    @Test
    public void aFacebookSignInMarksTheBrowsedSourceReadyAndLoadsIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FacebookSource source = new FacebookSource();
        activity.setCurrentItem(source);
        // Browsed before the sign-in: that starts the login and leaves the source loaded, empty.
        source.attach(activity);
        assertEquals(0, source.getSubItems().size());

        FacebookConnector connector = FacebookConnector.getInstance(app);
        connector.getSession().setAccessToken("token-1");
        connector.broadcastStatus();
        idle();
        assertTrue(source.isReady2());
        assertEquals(2, source.getSubItems().size());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the device manager register the phone's own source. */
    private static LocalDatabaseSource waitForLocalSource() throws Exception {
        DeviceManager manager = DeviceManager.getInstance(false);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            for (MediaDevice source : manager.getEnabledSources()) {
                if (source instanceof LocalDatabaseSource) {
                    return (LocalDatabaseSource) source;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the local source was not registered");
    }
}
