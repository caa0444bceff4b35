/*
 * When a theme-changed broadcast arrives, applies the theme named in its theme_preference extra to
 * the player.
 */
package com.selteza.android.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ThemeChangedReceiver extends BroadcastReceiver {
    final ImagePlayer player;

    ThemeChangedReceiver(ImagePlayer imageplayer) {
        player = imageplayer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.selteza.android.utils.theme.changed")) {
            String themeName = intent.getExtras().getString("theme_preference");
            player.applyCurrentTheme(themeName);
        }
    }
}
