package com.selteza.android.playback;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.selteza.android.logging.Logger;

/**
 * Pauses the audio service when a call rings or is taken. Playback is not resumed when the call
 * ends; the user starts it again.
 */
class PhoneCallListener extends PhoneStateListener {
	final AudioService service;

	PhoneCallListener(AudioService svc) {
		service = svc;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
		case TelephonyManager.CALL_STATE_OFFHOOK:
			Logger.logDebug("Call state " + state + ", pausing audio");
			if (service.isPlaying()) {
				service.pausePlayback();
			}
			break;
		default:
			break;
		}
	}
}
