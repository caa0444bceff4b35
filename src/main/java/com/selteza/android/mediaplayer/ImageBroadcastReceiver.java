/*
 * Sends app-wide broadcasts to the image player. Cached-image notices go to the lazy-load image
 * view, a return-to-menu action closes the activity, and an invalidate action rebuilds its options
 * menu.
 */
package com.selteza.android.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selteza.android.controls.ZoomableLazyLoadImageView;

class ImageBroadcastReceiver extends BroadcastReceiver {
    final ImagePlayer player;

    ImageBroadcastReceiver(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The checks are separate ifs, but one action can match at most one of these strings.
        if ("com.selteza.android.image.cached".equals(action)) {
            ZoomableLazyLoadImageView.handleIntent(intent);
        }
        if ("com.selteza.android.return.to.main.menu".equals(action)) {
            player.finish();
        }
        if ("com.selteza.android.mediaplayer.invalidate_options_menu_intent".equals(action)) {
            player.supportInvalidateOptionsMenu();
        }
    }
}
