package com.selteza.android.mediaplayer.ui.state;

import java.util.Observable;
import java.util.Observer;

/***
 * Lightweight extension of {@link Observable} that provides highly-typed updates.
 * 
 */
public class StateNotifier extends Observable {

	/***
	 * Notifies the observers of a changed UI state.
	 * 
	 * @param state the {@link UiState} that has changed.
	 */
	public void notifyState(UiState state) {
		// setChanged must come first. Observable.notifyObservers does nothing unless the changed
		// flag is set, and it clears the flag afterwards.
		setChanged();
		notifyObservers(state);
	}

	/***
	 * Interface for registering and unregistering for {@link StateNotifier#notifyObservers(Object)} notifications.
	 * 
	 */
	public static interface ObservableSource {
		public void registerObserver(Observer o);

		public void unregisterObserver(Observer o);
	}
}
