package com.selteza.android.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selteza.android.logging.Logger;

/**
 * Pauses the audio service when a headset is unplugged (ACTION_HEADSET_PLUG with state 0), so the
 * music does not go on through the speaker.
 */
class HeadsetReceiver extends BroadcastReceiver {
	final AudioService service;

	HeadsetReceiver(AudioService svc) {
		service = svc;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The sticky broadcast is delivered once on registering; only a real unplug pauses.
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && !isInitialStickyBroadcast()
				&& intent.getIntExtra("state", -1) == 0) {
			Logger.logDebug("Headset unplugged, pausing audio");
			if (service.isPlaying()) {
				service.pausePlayback();
			}
		}
	}
}
