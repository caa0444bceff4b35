package com.selteza.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selteza.android.mediaplayer.ui.activities.DisplayDialogActivity;

/**
 * Backend ("pro") with no store attached: it can show the upgrade offer, but no purchase can be
 * started or made through it, so it never reports one.
 */
public class DefaultUpgradeProvider implements StoreBackend {

	public DefaultUpgradeProvider(Context context) {
	}

	@Override
	public boolean startPurchase(Activity a) {
		// Nothing to buy from here; the caller closes its dialog.
		return false;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public boolean isPurchased() {
		return false;
	}

	@Override
	public void showDialog(Activity a) {
		a.startActivity(new Intent(a.getApplicationContext(), DisplayDialogActivity.class));
	}

	@Override
	public void release() {
	}

	@Override
	public void refresh() {
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
