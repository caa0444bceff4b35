package com.selteza.android.helpers;

import android.content.Context;

/**
 * The default backend ("play"): the premium upgrade is bought through the in-app store the app
 * carries (the Amazon purchasing client, as in PlayStoreBackend), and it counts as bought only once
 * the store's purchase response has been recorded in the entitlement store.
 */
public class PremiumManager extends PlayStoreBackend {

	public PremiumManager(Context context) {
		super(context);
	}
}
