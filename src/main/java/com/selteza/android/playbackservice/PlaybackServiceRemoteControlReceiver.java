/*
 * Handles media-button broadcasts by peeking at an already-bound PlaybackService and mapping key
 * presses to its commands. peekService never starts or binds the service, so buttons do nothing
 * while no binder exists. Only key-down events act; play, pause and play/pause all toggle, next
 * and previous step, stop cancels remote playback, and other keys are ignored.
 */
package com.selteza.android.playbackservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.selteza.android.logging.Logger;

public class PlaybackServiceRemoteControlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String intentAction = intent.getAction();

		if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {

			// peekService returns null when the service is not bound; the cast expects the
			// service's binder type.
			PlaybackService.MyBinder peek = (PlaybackService.MyBinder) peekService(context,
					new Intent(context, PlaybackService.class));

			if (peek == null) {
				Logger.logError("Failed to get a binder");
				return;
			}

			PlaybackService service = peek.getService();

			if (service == null) {
				Logger.logError("No PlaybackService Running to peek at MediaKey not handled");
				return;
			}

			Bundle extras = intent.getExtras();
			if (extras != null) {

				KeyEvent event = (KeyEvent) extras
						.get(Intent.EXTRA_KEY_EVENT);
				Logger.logInfo("Event id = " + event);
				if (event != null) {
					// Ignoring key-up keeps one press from acting twice.
					if (event.getAction() != KeyEvent.ACTION_DOWN) {
						return;
					}
					if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode()
							|| KeyEvent.KEYCODE_MEDIA_PLAY == event
									.getKeyCode()
							|| KeyEvent.KEYCODE_MEDIA_PAUSE == event
									.getKeyCode()) {
						service.togglePlayAndPause();
					} else if (KeyEvent.KEYCODE_MEDIA_NEXT == event
							.getKeyCode()) {
						service.next();
					} else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == event
							.getKeyCode()) {
						service.previous();
					} else if (KeyEvent.KEYCODE_MEDIA_STOP == event
							.getKeyCode()) {
						service.cancelRemotePlayback();
					}

				}

			}
		}

	}
}
