/*
 * Single no-argument callback for listeners notified of an image load.
 */
package com.selteza.android.controls;

public interface OnImageLoadedListener {
	
	public void OnImageLoaded();
}
