/*
 * Handles the name dialog shown when adding a media item to a new playlist. Confirming builds a
 * playlist editor for the item's media type, names it, adds the item, saves it and refreshes the
 * main activity. Either choice then closes the add-to-playlist activity.
 */
package com.selteza.android.mediaplayer.ui.activities;

import android.content.Context;

import com.selteza.android.structure.storage.PlaylistBase;
import com.selteza.android.helpers.NameDialog;

class PlaylistAddCallback
	implements NameDialog.Listener
{
	final AddToPlaylistActivity activity;
	final Context context;
	final String playlistName;
	
	PlaylistAddCallback(AddToPlaylistActivity inActivity, 
			Context inContext, String inPlaylistName)
	{
		activity = inActivity;
		context = inContext;
		playlistName = inPlaylistName;
	}

	@Override
	public void onCancelled() {
    	activity.finish();
	}

	@Override
	public void onConfirmed(String desired) {
    	PlaylistBase myList = 
    			activity.playlistManager.createMediaEditor(activity.mediaItem.getMediaType(), context, playlistName);
    	myList.setName(desired);
    	myList.addItem(activity.mediaItem);
    	myList.save();
    	// trigger refresh of media base
    	MainActivity.getInstance().postUiRefresh();
    	activity.finish();
	}
}
