/*
 * Maps either a hardware media key or a COMMAND value to a command bound to the given audio
 * interface. Anything unmapped yields a no-op command, so callers never receive null.
 */
package com.selteza.android.commands;

import android.view.KeyEvent;

import com.selteza.android.playback.AudioSInterface;

public class MediaPlayerCommandFactory {

	public MediaPlayerCommand createCommand(KeyEvent event,
			AudioSInterface audioInterface) {

		// Default result: rewind, fast forward and any unlisted key or enum value leave it as the
		// no-op.
		MediaPlayerCommand c = new MediaPlayerNoop();

		switch (event.getKeyCode()) {

		// The headset hook button is treated as stop, not as play/pause.
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_STOP:
			c = new MediaPlayerStop(audioInterface);
			break;

		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_PLAY:
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			c = new MediaPlayerPlay(audioInterface);
			break;

		case KeyEvent.KEYCODE_MEDIA_NEXT:
			c = new MediaPlayerNext(audioInterface);
			break;

		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			c = new MediaPlayerPrevious(audioInterface);
			break;

		case KeyEvent.KEYCODE_MEDIA_REWIND:
			break;

		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			break;
		default:
			break;
		}
		return c;
	}

	/**
	 * Unlike the key path, START and PAUSE map to their own commands here instead of the play
	 * command used for play/pause keys.
	 */
	public MediaPlayerCommand createCommand(COMMAND cmdEnum,
			AudioSInterface audioInterface) {
		MediaPlayerCommand c = new MediaPlayerNoop();

		switch (cmdEnum) {

		case STOP:
			c = new MediaPlayerStop(audioInterface);
			break;

		case NEXT:
			c = new MediaPlayerNext(audioInterface);
			break;

		case PREVIOUS:
			c = new MediaPlayerPrevious(audioInterface);
			break;

		case PLAY_PAUSE:
			c = new MediaPlayerPlay(audioInterface);
			break;

		case START:
			c = new MediaPlayerStart(audioInterface);
			break;

		case PAUSE:
			c = new MediaPlayerPause(audioInterface);
			break;

		default:
			break;
		}
		return c;
	}

	public enum COMMAND {
		PLAY_PAUSE, NEXT, PREVIOUS, STOP, START, PAUSE
	};
}
