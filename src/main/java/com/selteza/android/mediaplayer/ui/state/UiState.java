package com.selteza.android.mediaplayer.ui.state;

/***
 * Represents the state of UI code.
 * 
 */
public interface UiState {

	/**
	 * Defines states that the UI can be in
	 *
	 */
	public static enum StateKind {
		/**
		 * Each UiState returns one of these from getState.
		 */
		COLLECTION_EDIT_MODE,
		AUDIO_INTERFACE_CONNECTED;
	}

	/***
	 * @return the {@link StateKind} associated with this state.
	 */
	public StateKind getState();
}
