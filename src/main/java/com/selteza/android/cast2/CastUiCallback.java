/*
 * Updates the given activity's menu through MenuHelper when cast availability changes or a device
 * is detected. On detection it also keeps the player's on-screen controls showing. Both callbacks
 * do nothing until an activity and a menu are set, and the setters let the same callback move to a
 * new activity and menu.
 */
package com.selteza.android.cast2;

import android.app.Activity;
import android.view.Menu;

import com.selteza.android.mediaplayer.ImagePlayer;
import com.selteza.android.mediaplayer.Player;

public class CastUiCallback extends com.google.sample.castcompanionlibrary.cast.a.d {
    private Activity activity;
    private Menu menu;

    public CastUiCallback(final Activity activity, final Menu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    @Override
    public void onCastAvailabilityChanged(boolean castPresent) {
        if (activity != null && menu != null) {
            MenuHelper.onCastAvailabilityChanged(activity, menu);
        }
    }

    @Override
    public void onCastDeviceDetected(android.support.v7.media.MediaRouter.RouteInfo route) {
        if (activity != null && menu != null) {
            // ImagePlayer is tested first because its name also contains "Player". Any other
            // activity whose local class name contains "Player" must be a Player, or the cast
            // throws.
            if (activity.getLocalClassName().contains("ImagePlayer")) {
                ImagePlayer imagePlayer = (ImagePlayer) activity;
                imagePlayer.setAutoHide(false);
                imagePlayer.showPanels();
            }
            else if (activity.getLocalClassName().contains("Player")) {
                Player player = (Player) activity;
                player.setControlsEnabled(false);
                player.showControls();
            }

            MenuHelper.onCastDeviceDetected(activity, menu);
        }
    }
}
