/*
 * Mutable holder for one listing position: the current item, its position and count, and a pending
 * playlist action with its target playlist.
 */
package com.selteza.android.structure;

import com.selteza.android.constants.MediaConstants.PlaylistAction;
import com.selteza.android.structure.storage.PlaylistBase;

public class ListingState {
	
	public MediaObject item = null;
	public int position = 0;
	public int count = 0;
	public PlaylistAction action = null;
	public PlaylistBase playlist = null;

}
