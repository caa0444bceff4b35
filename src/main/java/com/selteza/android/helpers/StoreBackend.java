/*
 * Declares the purchase operations that every store backend provides; StoreManager holds one
 * implementation and forwards each of its calls to it.
 */
package com.selteza.android.helpers;

import android.app.Activity;
import android.content.Intent;

public interface StoreBackend {
	public boolean startPurchase(Activity a);
	
	public void start();
	
	public void stop();
	
	public boolean isPurchased();
	
	public void showDialog(Activity a);
	
	public void release();
	
	public void refresh();

	public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
