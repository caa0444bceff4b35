/*
 * Checks app start and the Splash screen under Robolectric. The application object is an
 * AviaTheApp and is the same instance that AviaTheApp.getInstance and MainActivity.getAppContext
 * return. Clicking the start button finishes Splash with RESULT_OK, while back finishes it with
 * result code 10003.
 */
package com.selteza.android.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.selteza.android.mediaplayer.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Job: the app process starts (the manifest's AviaTheApp), and the splash screen's start button
 * closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndSplashStartButtonClosesIt() {
        AviaTheApp app = (AviaTheApp) RuntimeEnvironment.getApplication();
        assertSame(app, AviaTheApp.getInstance());
        assertSame(app, MainActivity.getAppContext());

        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        Splash splash = controller.get();
        Button start = (Button) splash.findViewById(R.id.lets_get_started);
        // isShown is true only when the button and all its parents are visible.
        assertTrue(start.isShown());

        start.performClick();

        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(splash).getResultCode());
    }

    @Test
    public void backLeavesSplashWithItsOwnResult() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        splash.onBackPressed();

        assertTrue(splash.isFinishing());
        assertEquals(10003, Shadows.shadowOf(splash).getResultCode());
    }
}
