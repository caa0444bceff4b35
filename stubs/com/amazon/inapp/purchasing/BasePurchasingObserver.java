/*
 * Stand-in for the Amazon In-App Purchasing SDK class
 * com.amazon.inapp.purchasing.BasePurchasingObserver: it is a stand-in, not the real library. The
 * callbacks PurchasingManager delivers on the main looper; each does nothing unless overridden.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {

	public BasePurchasingObserver(Context context) {
	}

	public void onSdkAvailable(boolean isSandboxMode) {
	}

	public void onGetUserIdResponse(GetUserIdResponse response) {
	}

	public void onItemDataResponse(ItemDataResponse response) {
	}

	public void onPurchaseResponse(PurchaseResponse response) {
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
	}
}
