/*
 * Callbacks for when a wait starts, reports progress and ends, and whether any items were found.
 */
package com.selteza.android.mediaplayer.interfaces;

public interface OnWaitingListener
{
	public void onWaitStarted();
	public void onWaitNotifyProgress();
	public void onWaitCompleted();
	public void onHasNoItems();
	public void onHasItems();
}
