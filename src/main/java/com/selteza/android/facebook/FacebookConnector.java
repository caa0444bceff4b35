package com.selteza.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;

import java.lang.ref.WeakReference;

/**
 * FacebookConnector This class is where the FaceBook login and logout is
 * handled. It is an implementation of a singleton pattern
 * 
 */
public class FacebookConnector {

	/**
	 * Login Callbacks This nested class executes certain functions based on
	 * what the results are of logging into FaceBook namely if successful or not
	 */
	final class LoginCallbacks implements Facebook.DialogListener {
		@Override
		public void onCancel() {
			Context context = mContext.get();
			FacebookCallbacks.notifyLoginError("Problem while Logging in Action Canceled");
			showToast(context.getResources().getString(R.string.face_fail));
			AnalyticsTracker.trackEvent("Facebook",
					"LoginCanceled", "", 0);
		}

		@Override
		public void onComplete(Bundle values) {
			Context context = mContext.get();
			FacebookCallbacks.notifyLoginSuccess();
			showToast(context.getResources().getString(R.string.face_login));
			broadcastStatus();
			AnalyticsTracker.trackEvent("Facebook",
					"LoginSuccessful", "", 0);
		}

		@Override
		public void onError(DialogError e) {
			Context context = mContext.get();
			FacebookCallbacks.notifyLoginError(e.getMessage());
			showToast(context.getResources().getString(R.string.face_fail));
			AnalyticsTracker.trackEvent("Facebook",
					"LoginFailure", e.getMessage(), 0);
		}

		@Override
		public void onFacebookError(FacebookError error) {
			Context context = mContext.get();
			FacebookCallbacks.notifyLoginError(error.getMessage());
			showToast(context.getResources().getString(R.string.face_fail));
			AnalyticsTracker.trackEvent("Facebook",
					"LoginFailure", error.getMessage(),
					0);
		}
	}

	/**
	 * ReAuthCallback This nested class which extends the FaceBookErrorListener
	 * notifies the state listeners and broadcasts the status once the request
	 * completes.
	 */
	public class ReauthCallback extends FacebookErrorListener {

		boolean reauthorize = false;

		ReauthCallback(boolean reauthorize) {
			this.reauthorize = reauthorize;
		}

		public void onComplete(String values, Object data) {

			handler.post(new Runnable() {

				@Override
				public void run() {
					FacebookCallbacks.notifyStateChanged(reauthorize);
					FacebookConnector.this.broadcastStatus();
				}
			});
		}
	}

	/**
	 * SessionCallbacks nested class which handles when logging in and what to
	 * do when there is a change in state of the application
	 */
	private class SessionCallbacks implements FacebookCallbacks.LoginListener,
			FacebookCallbacks.SessionStateListener {

		@Override
		public void onLoginSuccess() {
			Context context = mContext.get();
			FacebookSessionStore.saveSession(session, context);
		}

		@Override
		public void onLoginError(String error) {

		}

		@Override
		public void onStateChanged(boolean loggedOut) {
			Context context = mContext.get();
			FacebookSessionStore.clearSession(context);
			if (!loggedOut) {
				showToast(context.getResources().getString(R.string.face_logout));
			}
		}

		@Override
		public void onStateReset() {
		}
	}

	/** The instance. */
	private static volatile FacebookConnector INSTANCE = null;

	/** The session. */
	private Facebook session = null;

	/**
	 * Processes the login and session state callbacks. It saves and clears the
	 * access token as needed, and displays a toast notification to your users
	 */
	private SessionCallbacks callbacks = new SessionCallbacks();

	/**
	 * The context used for toasts, stored preferences and broadcasts.
	 */
	private WeakReference<Context> mContext = null;

	/** The request runner created for the session on each login call. */
	AsyncFacebookRunner loginManager = null;

	/** This handler is used to send/receive messages from its message queue. */
	private Handler handler;

	/** The Constant FB_APP_ID. */
	private static final String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Default constructor. Initializes class variables.
	 */
	@SuppressWarnings("deprecation")
	private FacebookConnector() {
		this(MainActivity.getAppContext());
	}

	/**
	 * Constructor which allows specification of the context.
	 * 
	 * @param context
	 *            The context to use.
	 */
	private FacebookConnector(Context context) {
		session = new Facebook(FB_APP_ID);
		setContext(context);

		FacebookSessionStore.restoreSession(session, context);

		FacebookCallbacks.addLoginListener(callbacks);
		FacebookCallbacks.addStateListener(callbacks);

		handler = new Handler();

	}

	/**
	 * Gets the instance.
	 * 
	 * @return The instance of FacebookConnector
	 */
	public static FacebookConnector getInstance() {

		if (INSTANCE == null) {
			if (!isOnMainThread()) {
				Logger.logError("FacebookConnector.getInstance() must be called from the UI thread the first time.");
				return null;
			}

			synchronized (FacebookConnector.class) {
				if (INSTANCE == null) {
					INSTANCE = new FacebookConnector();
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * Gets the FacebookConnector instance.
	 * 
	 * @param c
	 *            The context to use.
	 * @return The instance of FacebookConnector.
	 */
	public static FacebookConnector getInstance(Context c) {
		if (INSTANCE == null) {
			if (!isOnMainThread()) {
				Logger.logError("FacebookConnector.getInstance() must be called from the UI thread the first time.");
				return null;
			}
			synchronized (FacebookConnector.class) {
				if (INSTANCE == null) {
					INSTANCE = new FacebookConnector(c.getApplicationContext());
				} else if (c != null) {
					INSTANCE.setContext(c.getApplicationContext());
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * Show toast.
	 * 
	 * @param msg
	 *            The message to display to the user.
	 */
	private void showToast(String msg) {
		Toast.makeText(mContext.get(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Checks whether the thread it is currently one is the main thread.
	 * 
	 * @return true if thread is on the main thread.
	 */
	private static boolean isOnMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	/**
	 * Resets the session state and starts a request on a new loginManager
	 * created for the session.
	 */
	public void login(boolean reauthorize) {

		Context context = mContext.get();
		FacebookCallbacks.notifyStateReset();
		loginManager = new AsyncFacebookRunner(session);
		loginManager.logout(context, new ReauthCallback(reauthorize));
	}

	/**
	 * Sets the context.
	 * 
	 * @param c
	 *            The context to use.
	 */
	public void setContext(Context c) {
		mContext = new WeakReference<Context>(c);
	}

	/**
	 * Checks if is logged into Facebook.
	 * 
	 * @return true if logged in.
	 */
	public boolean isLoggedIn() {
		if (session == null)
			return false;
		return session.isSessionValid();
	}

	/**
	 * Login to Facebook if the session is not open.
	 */
	public void authorize() {
		if (!session.isSessionValid()) {
			// authorize user
			session.authorize(MainActivity.getInstance(), MediaConstants.FACEBOOK_PERMISSIONS,
					-1, new LoginCallbacks());
		}
	}

	/**
	 * Gets the session.
	 * 
	 * @return The current Facebook session.
	 */
	public Facebook getSession() {
		return session;
	}

	/**
	 * Broadcast FaceBook connector status.
	 */
	public void broadcastStatus() {
		mContext.get().sendBroadcast(new Intent(
				"com.selteza.android.facebook.status"));
	}

	/**
	 * Unregister callbacks.
	 */
	public void unregisterCallbacks() {
		FacebookCallbacks.removeLoginListener(callbacks);
		FacebookCallbacks.removeStateListener(callbacks);
	}

	/**
	 * Start login activity.
	 */
	public void startLoginActivity() {
		Activity parent = MainActivity.getInstance();
		Intent i = new Intent(parent, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.putExtra("Type",
				"com.selteza.android.facebook.login");
		parent.startActivity(i);
	}

}
