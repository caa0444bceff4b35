/*
 * Implements the store backend on top of an in-app purchasing observer. start registers the
 * observer with the purchasing manager and then refreshes, which asks the observer for the user id
 * so the purchase state can be updated. Purchases are requested through the observer. isPurchased
 * combines a user id saved in shared preferences with a flag in the observer's encrypted
 * entitlement store. Activity results are never consumed, and stop and release do nothing.
 */
package com.selteza.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.DisplayDialogActivity;
import com.selteza.android.store.amazon.AmazonPurchaseObserver;

public class PlayStoreBackend implements StoreBackend{

	private Context context = null;

	public PlayStoreBackend(Context context)
	{
		this.context = context;
		this.purchaseObserver = new AmazonPurchaseObserver(context);
	}

	/**
	 * Assigned in the constructor, so it is non-null in every method after construction.
	 */
	AmazonPurchaseObserver purchaseObserver = null;

	@Override
	public void start() {
		// Registration comes first so that the observer is in place when refresh issues the user
		// id request.
		PurchasingManager.registerObserver(purchaseObserver);
		refresh();
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
	
	@Override
	public boolean startPurchase(Activity a)
	{
		purchaseObserver.requestPurchase();
		return false;
	}
	
	@Override
	public void release()
	{
	}
	
	@Override
	public void refresh()
	{
		//Requests the user id to refresh the purchase state
		purchaseObserver.requestUserId();
	}

	@Override
	public void stop() {
	}
	
	@Override
	public void showDialog(Activity a)
	{
		// Opens the dialog as a separate activity, started from the caller's application context.
		a.startActivity(new Intent(a.getApplicationContext(), DisplayDialogActivity.class));
	}
	
	@Override
	public boolean isPurchased()
	{
		boolean returnValue = false;
		// The preferences file name comes from a string resource; without a stored user id the
		// method reports not purchased.
		String uid = context.getSharedPreferences(context.getResources().getString(R.string.amazonsettings), 0).getString("value1", null);
		if(uid != null)
		{
			EncryptedPreferences encryptedPrefs = purchaseObserver.getEntitlementStore();
			if(encryptedPrefs != null)
			{
				String val2 = encryptedPrefs.getValue("value2");
				// Only the exact string "true" counts, so a missing store, a missing key or any
				// other value leaves the result false.
				if(val2 != null && val2.equals("true"))
				{
					returnValue = true;
				}
			}
		}
		return returnValue;
	}
}
