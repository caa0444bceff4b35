/*
 * Applies a new theme to the player when the theme-changed broadcast arrives, passing the
 * theme_preference string extra to applyTheme.
 */
package com.selteza.android.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class ThemeChangeReceiver extends BroadcastReceiver {
    final Player mPlayer;
    ThemeChangeReceiver(Player player) {
	mPlayer = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	String action = intent.getAction();

	if ( action.equals("com.selteza.android.utils.theme.changed")) {
	    Bundle bundle = intent.getExtras();
	    // A missing key gives null, which is passed to applyTheme as it is.
	    String newTheme = bundle.getString("theme_preference");
	    mPlayer.applyTheme(newTheme);
	}
    }
}
