/*
 * Routes key events by media mode: in audio mode each key-down event goes to the playback
 * controller and is reported consumed, and in every other mode keys stay unhandled.
 */
package com.selteza.android.mediaplayer;

import android.content.Context;
import android.view.KeyEvent;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.playback.PlaybackController;

public class KeyHandler {

	private MediaType mode = null;
	PlaybackController playback;

	public KeyHandler(MediaType mode, PlaybackController playback) {
		this.mode = mode;
		this.playback = playback;
	}

	public boolean handleKeyEvent(Context context, KeyEvent event) {
		boolean consumed = false;
		// Key-up events always return false, even in audio mode.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// The mode must be non-null, since switching on a null enum throws.
			switch (this.mode) {
			case AUDIO:
				playback.handleMediaKey(event);
				consumed = true;
				break;
			default:
				break;
			}
		}
		return consumed;
	}
}
