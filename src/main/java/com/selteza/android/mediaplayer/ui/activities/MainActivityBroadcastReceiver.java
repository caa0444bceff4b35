/*
 * Sends each broadcast to the activity by its action string. The branches cover image-cache
 * notices, return to the main menu, Facebook status and session errors, Picasa status, purchase or
 * refund, options-menu invalidation and HDMI plug changes. The Picasa session-invalidated branch
 * builds the connector if needed, logs out and starts a PicasaReloginRunnable thread for the saved
 * account. Actions that match no branch are ignored.
 */
package com.selteza.android.mediaplayer.ui.activities;

import android.accounts.Account;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.selteza.android.controls.LazyLoadImageView;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;

class MainActivityBroadcastReceiver extends
	BroadcastReceiver {
	/**
	 * PicasaReloginRunnable reads the activity through this package-visible field.
	 */
	final MainActivity activity;

	MainActivityBroadcastReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, final Intent intent) {
		if (intent.getAction().equals(
				"com.selteza.android.image.cached")) {
			LazyLoadImageView.handleIntent(intent);
		} else if (intent.getAction().equals(
				"com.selteza.android.return.to.main.menu")) {
			activity.popToMainMenu();
		} else if (intent.getAction().equals(
				"com.selteza.android.facebook.status")) {
			// Media is marked ready before the current item is played.
			activity.onMediaReady();
			activity.playCurrentItem();
		} else if (intent.getAction().equals(
				"com.selteza.android.facebook.session.error")) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String message = extras
						.getString("message");
				// getBoolean gives false when the logout key is absent. Re-login happens only with
				// an explicit true and an existing session.
				Boolean logout = extras
						.getBoolean("logout");
				if (activity.facebookManager.getSession() != null
						&& logout) {
					activity.facebookManager.login(true);
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			}
		} else if (intent.getAction().equals(
				"com.selteza.android.piacsa.status")) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String status = extras
						.getString("com.selteza.android.piacsa.status");
				// Each status string has its own toast or follow-up, and a status matching none of
				// them does nothing.
				if (status.equals("com.selteza.android.picasa.login.sucess")) {
					Toast.makeText(context,
							activity.getString(R.string.picasa_login),
							Toast.LENGTH_SHORT).show();
					// A successful login resumes the current item and then reports the status
					// change. A silent login only reports it.
					activity.playCurrentItem();
					activity.onPicasaStatusChanged();
				} else if (status.equals("com.selteza.android.picasa.silent.login")) {
					activity.onPicasaStatusChanged();

				} else if (status.equals("com.selteza.android.picasa.invalid.input")) {
					Toast.makeText(context,
							activity.getString(R.string.picasa_userFail),
							Toast.LENGTH_SHORT).show();

				} else if (status
						.equals("com.selteza.android.picasa.unknown.error")) {
					Toast.makeText(context,
							activity.getString(R.string.picasa_unknownFail),
							Toast.LENGTH_SHORT).show();
				} else if (status
						.equals("com.selteza.android.picasa.session.invalidated")) {
					// The connector is created from the factory with the app context and auth
					// mode, so the account lookup below has an object to call.
					if (activity.picasaConnector == null) {
						activity.picasaConnector = activity.picasaFactory
								.getPicasaConnector(
										MainActivity.getAppContext(),
										MainActivity.getAuthMode());
					}
					Account[] accounts = activity.picasaConnector
							.getAccount();
					// The names are kept in an array parallel to accounts, so an index that
					// matches a name also selects its Account for the relogin runnable.
					String[] accountNames = new String[accounts.length];
					for (int i = 0; i < accountNames.length; i++) {
						accountNames[i] = accounts[i].name;
					}
					SharedPreferences saved = context
							.getSharedPreferences(
									"com.selteza.android.picasa.client.login.info",
									Activity.MODE_PRIVATE);
					if (saved != null) {
						String previousUser = saved
								.getString(
										"com.selteza.android.picasa.client.login.name",
										null);

						// Logout happens before any relogin, even when no previous user name was
						// saved.
						activity.picasaConnector
								.logout();
						if (previousUser != null) {

							// log in again with the account that was used before
							for (int i = 0; i < accountNames.length; i++) {
								if (previousUser.equals(accountNames[i])) {
									new Thread(new PicasaReloginRunnable(this, accounts,
										i)).start();
								} else {
									Logger
											.logDebug("Picasa session invalidated. Please login again");
								}
							}
						}
					}
				}
			}
		} else if (intent.getAction().equals(
				"com.selteza.android.inapp.refunded")
				|| intent.getAction().equals(
						"com.selteza.android.inapp.PURCHASED")) {

			// Refund and purchase broadcasts are handled alike: the activity is recreated.
			activity.recreateActivity();
		} else if (intent
				.getAction()
				.equals(
						"com.selteza.android.mediaplayer.invalidate_options_menu_intent")) {
			activity.supportInvalidateOptionsMenu();
		} else if (intent.getAction().equals(null)) {
			Logger
					.logError("Facebook / Picassa intent getAction is null; Intent:"
							+ intent);
		} else if (intent.getAction().equals("android.intent.action.HDMI_PLUGGED")) {
			// A missing state extra counts as unplugged (false).
			boolean state = intent.getBooleanExtra("state", false);
			activity.setHdmiMode(state);
		}
	}
}
