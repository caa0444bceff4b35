package com.selteza.android.renderer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.TypedValue;

import com.selteza.android.TestServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The renderer dialog opens on the dialog theme its code names by number, lists the renderers
 * known (none here) and, closed without a pick, reports 7.
 */
@RunWith(RobolectricTestRunner.class)
public class RendererDialogTest {

    @Test
    public void opensOnTheDialogThemeAndReportsNoPickWhenClosed() {
        Application app = RuntimeEnvironment.getApplication();
        // The library's query and UPnP services are not needed here: binding to them is refused.
        TestServices.refuseBinds(app, TestServices.QUERY_SERVICE, TestServices.UPNP_HOST);
        Intent intent = new Intent(app, RendererDialog.class).putExtra("fullscreen", false);
        RendererDialog dialog = Robolectric.buildActivity(RendererDialog.class, intent).setup().get();

        TypedValue floating = new TypedValue();
        assertTrue(dialog.getTheme().resolveAttribute(android.R.attr.windowIsFloating, floating, true));
        assertTrue(floating.data != 0);
        assertEquals(0, dialog.getListAdapter().getCount());
        dialog.finish();
        assertEquals(7, shadowOf(dialog).getResultCode());
    }
}
