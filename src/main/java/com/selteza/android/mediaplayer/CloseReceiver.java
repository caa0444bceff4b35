/*
 * Calls finish on the player given at construction when a broadcast with the image player close
 * action arrives.
 */
package com.selteza.android.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CloseReceiver extends BroadcastReceiver {

	final ImagePlayerLite player;
	CloseReceiver(ImagePlayerLite player) {
		this.player = player;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The constant comes first, so a null action just fails the check instead of throwing.
		if ("com.selteza.android.imageplayer.close".equals(intent.getAction())) {
			player.finish();
		}
	}
}
