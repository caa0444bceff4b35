package com.selteza.android.mediaplayer.ui.state;

/**
 * Encapsulation of the state when Audio Interface is connected to device
 * 
 */
public class AudioInterfaceState implements UiState {

	/**
	 * Holds no fields, so every instance reports the same kind and any instance can stand for
	 * another.
	 */
	@Override
	public StateKind getState() {
		return StateKind.AUDIO_INTERFACE_CONNECTED;
	}
}
