package com.selteza.android.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

public class FacebookSessionStore {

	public static void clearSession(Context context) {
		SharedPreferences session = context.getSharedPreferences(
				"facebook-session", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = session.edit();
		editor.clear();
		editor.apply();
	}

	/**
	 * Saves the Session to persistent storage.
	 * 
	 * @param session
	 *            the Session to save.
	 * @param context
	 *            the Context to use in the save process.
	 */
	public static boolean saveSession(Facebook session, Context context) {
		boolean didSave = false;
		SharedPreferences sharedSession = context.getSharedPreferences(
				"facebook-session", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedSession.edit();
		if (editor != null) {
			editor.putString("access_token", session.getAccessToken());
			editor.putLong("expires_in", session.getAccessExpires());
			didSave = editor.commit();
		}

		return didSave;
	}

	/**
	 * Restores the saved session.
	 * 
	 * 
	 * @return true if a valid session was restored.
	 */
	public static boolean restoreSession(Facebook session, Context context) {
		boolean didRestore = false;
		SharedPreferences savedSession = context.getSharedPreferences(
				"facebook-session", Context.MODE_PRIVATE);
		if (savedSession != null) {
			session.setAccessToken(savedSession.getString("access_token", null));
			session.setAccessExpires(savedSession.getLong("expires_in", 0));
			didRestore = session.isSessionValid();
		}
		return didRestore;
	}

}
