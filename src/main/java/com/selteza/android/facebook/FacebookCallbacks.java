package com.selteza.android.facebook;

import java.util.LinkedList;

/**
 * FaceBook Callbacks
 * <p>
 * This class keeps track of FaceBook callbacks.
 * 
 */
public class FacebookCallbacks {

	/** Store {@link LoginListener}s. */
	private static LinkedList<LoginListener> loginListeners = new LinkedList<LoginListener>();

	/** Store {@link SessionStateListener}s. */
	private static LinkedList<SessionStateListener> stateListeners = new LinkedList<SessionStateListener>();

	/**
	 * A callback for notifying an application about events during the login
	 * flow. Pass an implementation of this into the
	 * {@link FacebookCallbacks#addLoginListener(LoginListener)} method to
	 * receive events about login.
	 */
	public interface LoginListener {
		/** Called when a user has completed the login flow successfully. */
		public void onLoginSuccess();

		/**
		 * Called when the user has unsuccessfully completed the login flow.
		 * 
		 * @param error
		 *            failure message
		 */
		public void onLoginError(String error);
	}

	/**
	 * A callback for notifying an application about events regarding the
	 * current login session.
	 * 
	 * Pass an implementation of this into the
	 * {@link FacebookCallbacks#addStateListener(SessionStateListener)} method
	 * to receive events about the current session.
	 */
	public interface SessionStateListener {
		/** Called when the state of the session changes. */
		public void onStateChanged(boolean loggedOut);

		/** Called when the session state is reset. */
		public void onStateReset();
	}

	/**
	 * Notifies {@link LoginListener}s of a successful login.
	 */
	public static void notifyLoginSuccess() {
		for (LoginListener callback : loginListeners) {
			callback.onLoginSuccess();
		}
	}

	/**
	 * Add {@link LoginListener}
	 * 
	 * @param listener
	 */
	public static void addLoginListener(LoginListener listener) {
		loginListeners.add(listener);
	}

	/**
	 * Add {@link SessionStateListener}
	 * 
	 * @param listener
	 */
	public static void addStateListener(SessionStateListener listener) {
		stateListeners.add(listener);
	}

	/**
	 * Notifies {@link LoginListener}s of a failed login.
	 */
	public static void notifyLoginError(String error) {
		for (LoginListener callback : loginListeners) {
			callback.onLoginError(error);
		}
	}

	/**
	 * Notifies {@link SessionStateListener}s of the state of an active session.
	 */
	public static void notifyStateChanged(boolean loggedOut) {
		for (SessionStateListener callback : stateListeners) {
			callback.onStateChanged(loggedOut);
		}
	}

	/**
	 * Notifies {@link SessionStateListener}s of a session state reset.
	 */
	public static void notifyStateReset() {
		for (SessionStateListener callback : stateListeners) {
			callback.onStateReset();
		}
	}

	/**
	 * Removes a LoginListener.
	 * 
	 * @param listener
	 *            the callback to remove.
	 */
	public static void removeLoginListener(LoginListener listener) {
		loginListeners.remove(listener);
	}

	/**
	 * Removes a SessionStateListener.
	 * 
	 * @param listener
	 *            the callback to remove.
	 */
	public static void removeStateListener(SessionStateListener listener) {
		stateListeners.remove(listener);
	}
}
