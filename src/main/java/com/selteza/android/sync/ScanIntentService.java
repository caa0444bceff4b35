/*
 * Dispatches incoming intents by their extras to one of three tasks, each started on its own new
 * thread so onHandleIntent returns at once. A "uri" extra triggers a media scan of that path.
 * Otherwise a "mapped" extra runs PurchaseCheckTask and an "unmapped" extra runs RefundCheckTask;
 * both read and change the shared PidManager singleton and broadcast the outcome.
 */
package com.selteza.android.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.preference.PreferenceManager;
import android.support.v7.appcompat.R;

import com.selteza.android.dropbox.DropboxManager;
import com.selteza.android.upnp.PidManager;

public class ScanIntentService extends IntentService {
	public ScanIntentService() {
		super("ScanIntentService");

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String nativePath = intent.getExtras().getString("uri");

		if (nativePath != null) {
			Thread thread = new Thread(new MediaScanTask(
					getApplicationContext(), nativePath));
			thread.start();
		} else if (intent.getExtras().getString("mapped") != null) {
			Thread thread = new Thread(new PurchaseCheckTask(
					getApplicationContext(), nativePath));
			thread.start();
		} else if (intent.getExtras().getString("unmapped") != null) {
			Thread thread = new Thread(new RefundCheckTask(
					getApplicationContext(), nativePath));
			thread.start();
		}
	}

	public class MediaScanTask implements Runnable {
		private Context context = null;
		private String path = null;

		public MediaScanTask(Context context, String filepath) {
			this.context = context;
			this.path = filepath;
		}

		@Override
		public void run() {
			// With a null mime type array the scanner infers the type from the file extension; the
			// listener only logs the result.
			MediaScannerConnection.scanFile(context, new String[] { path },
					null, new ScanLogListener(this) );
		}
	}

	public class PurchaseCheckTask implements Runnable {
		private Context context = null;
		private String uri = null;

		public PurchaseCheckTask(Context context, String natUri) {
			this.context = context;
			this.uri = natUri;
		}

		@Override
		public void run() {
			try {
				// If the picked pid lies outside the range, one new pid is added and a PURCHASED
				// broadcast is sent; any exception is swallowed, so failures are silent.
				int pid0 = PidManager.getInstance(getApplicationContext()).pickPid(0);
				// pids in this range mark a purchased upgrade
				if (pid0 < 2130771968 || pid0 > 2130771983) {
					PidManager.getInstance(getApplicationContext()).addRandomPid(R.attr.drawerArrowStyle, com.connectsdk.R.attr.divider);
					Intent Intent1 = new Intent("com.selteza.android.inapp.PURCHASED");
					context.sendBroadcast(Intent1);
				}
			} catch (Exception e) {
			}
		}
	}

	public class RefundCheckTask implements Runnable {
		private Context context = null;
		private String uri = null;

		public RefundCheckTask(Context context, String natUri) {
			this.context = context;
			this.uri = natUri;
		}

		@Override
		public void run() {
			try {
				// For an in-range pid, every stored pid is cleared, Dropbox is unlinked if linked,
				// the theme preference is reset to "theme_type_reg", and a refunded broadcast is
				// sent.
				int pid0 = PidManager.getInstance(getApplicationContext()).pickPid(0);
				// pids in this range mark a purchased upgrade
				if(pid0 >= 2130771968 && pid0 <= 2130771983) {
					PidManager.getInstance(getApplicationContext()).killPids();
					if (DropboxManager.getInstance().isLinked())
						DropboxManager.getInstance().unlink();
					String app_theme_key = "theme_preference";
					String app_theme_light = "theme_type_reg";
					SharedPreferences http_port = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					http_port.getString(app_theme_key,
							app_theme_light);
					SharedPreferences.Editor editor = http_port.edit();
					editor.putString(app_theme_key, app_theme_light);
					// commit() writes synchronously, so the reset theme is persisted before the
					// broadcast goes out.
					editor.commit();
		            Intent Intent1 = new Intent("com.selteza.android.inapp.refunded");
					context.sendBroadcast(Intent1);
				}
			} catch (Exception e) {
			}
		}
	}
}
