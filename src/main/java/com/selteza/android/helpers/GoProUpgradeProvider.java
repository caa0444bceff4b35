package com.selteza.android.helpers;

import android.content.Context;

/**
 * Backend for any other store name: the "go pro" offer, bought through the same in-app store as
 * PlayStoreBackend and counted as bought only from the store's recorded response.
 */
public class GoProUpgradeProvider extends PlayStoreBackend {

	public GoProUpgradeProvider(Context context) {
		super(context);
	}
}
