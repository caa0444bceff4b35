package com.selteza.android.mediaplayer;

import android.view.MenuItem;

/**
 * Single-method contract for reacting to options menu selections.
 */
public interface IOptionsMenuBehavior
{
	/**
	 * Called when an options menu item is selected.
	 * @param item The item selected by the user
	 */
	public boolean onOptionsItemSelected(MenuItem item);
}
