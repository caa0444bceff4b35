/*
 * Holds one process-wide store backend and forwards each purchase call to it unchanged.
 * getInstance creates the manager lazily with double-checked locking, using the application
 * context, and the constructor always selects the "play" type. selectBackend can later replace the
 * backend by type string, and any unrecognised type falls back to GoProUpgradeProvider.
 */
package com.selteza.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class StoreManager {

	private StoreBackend backend = null;
	private static StoreManager instance = null;

	private StoreManager(Context context) {
		selectBackend("play", context);
	}

	public static StoreManager getInstance(Context context) {
		if (instance == null) {
			synchronized (StoreManager.class) {
				if (instance == null) {
					// Passing the application context keeps the long-lived singleton from holding
					// on to a caller's activity.
					instance = new StoreManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * Replaces the backend for every user of the singleton; the previous backend is not stopped or
	 * released here. "play" maps to PremiumManager and "market" to PlayStoreBackend.
	 */
	public void selectBackend(String type, Context c)
	{
		if("play".equals(type))
		{
			backend = new PremiumManager(c);
		}
		else if("market".equals(type))
		{
			backend = new PlayStoreBackend(c);
		}
		else if("pro".equals(type))
		{
			backend = new DefaultUpgradeProvider(c);
		}
		else
		{
			backend = new GoProUpgradeProvider(c);
		}
	}

	public boolean isPurchased()
	{
		// The forwarding methods rely on the backend already being set, which the constructor
		// ensures.
		return backend.isPurchased();
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return backend.onActivityResult(requestCode, resultCode, data); 
	}

	public boolean startPurchase(Activity activity) {
		return backend.startPurchase(activity);
	}

	public void start() {
		backend.start();
	}

	public void showDialog(Activity a)
	{
		backend.showDialog(a);
	}

	public void stop() {
		backend.stop();
	}

	public void refresh()
	{
		backend.refresh();
	}

	public void release()
	{
		backend.release();
	}
}
