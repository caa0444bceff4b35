/*
 * Controls whether an options menu shows its media route item. setupMenu and
 * onCastAvailabilityChanged both recompute the item's visibility from the router, while
 * onCastDeviceDetected only ever shows it.
 */
package com.selteza.android.cast2;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.R;

/**
 * Shows the media route item of an options menu while there is a route to cast or fling to.
 */
public class MenuHelper {

    private MenuHelper() {
    }

    public static void setupMenu(Activity activity, Menu menu) {
        refreshMenu(activity, menu);
    }

    public static void onCastAvailabilityChanged(Activity activity, Menu menu) {
        refreshMenu(activity, menu);
    }

    public static void onCastDeviceDetected(Activity activity, Menu menu) {
        // Unlike refreshMenu, this neither checks for a null menu nor hides the item.
        MenuItem item = menu.findItem(R.id.media_route_menu_item);
        if (item != null) {
            item.setVisible(true);
        }
    }

    public static void refreshMenu(Activity activity, Menu menu) {
        if (activity == null || menu == null) {
            return;
        }
        MenuItem item = menu.findItem(R.id.media_route_menu_item);
        if (item != null) {
            CastManager manager = AviaTheApp.getInstance().getCastManager(activity);
            // The default route is ignored, so the item shows only while some remote route matches
            // the cast manager's selector.
            item.setVisible(android.support.v7.media.MediaRouter.getInstance(activity).isRouteAvailable(
                    manager.getSelector(), android.support.v7.media.MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE));
        }
    }
}
