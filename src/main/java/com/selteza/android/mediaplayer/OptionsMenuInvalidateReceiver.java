/*
 * Rebuilds the player's options menu through supportInvalidateOptionsMenu when a broadcast with
 * the invalidate action arrives; broadcasts with any other action are ignored.
 */
package com.selteza.android.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class OptionsMenuInvalidateReceiver extends BroadcastReceiver {
    final Player mPlayer;
    OptionsMenuInvalidateReceiver(Player player) {
	mPlayer = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	if ("com.selteza.android.mediaplayer.invalidate_options_menu_intent".equals(intent.getAction())) {
	    mPlayer.supportInvalidateOptionsMenu();
	}
    }
}
