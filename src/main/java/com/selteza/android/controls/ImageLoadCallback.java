/*
 * Receives LazyImageLoader's outcome: onLoaded after a bitmap is shown, and onFailed after a
 * placeholder is shown.
 */
package com.selteza.android.controls;

public interface ImageLoadCallback
{
	public void onLoaded();
	public void onFailed();
}
