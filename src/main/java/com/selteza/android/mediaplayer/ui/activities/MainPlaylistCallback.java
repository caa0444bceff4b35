/*
 * Handles the result of a playlist rename dialog for the main activity. Cancelling clears the
 * pending edit action. Confirming renames and saves the playlist, then brings the activity's
 * current item, edit state, UI and back stack in line with the new name.
 */
package com.selteza.android.mediaplayer.ui.activities;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.PlaylistAction;
import com.selteza.android.structure.storage.PlaylistBase;
import com.selteza.android.helpers.NameDialog;

class MainPlaylistCallback
	implements NameDialog.Listener
{
	final MainActivity activity;
	final PlaylistBase item;
	
	MainPlaylistCallback(MainActivity inActivity, PlaylistBase inItem)
	{
		activity = inActivity;
		item = inItem;
	}

	@Override
	public void onCancelled()
	{
		activity.handleEditAction(PlaylistAction.NONE, null);
	}

	@Override
	public void onConfirmed(String desired)
	{
	    // The old name is captured before setName, so it can still match the current item's title
	    // and the back stack entry that used it.
	    String old = item.getName();
		item.setName(desired);
		item.save();
		//keep the current item in step with the renamed playlist
		if( (activity.getCurrentItem() != null) && (MediaConstants.MediaType.PLAYLIST.equals(activity.getCurrentItem().getMediaType())) && (activity.getCurrentItem().getTitle().equals(old)) )
            	activity.getCurrentItem().setTitle(desired);	
		    
		activity.handleEditAction(PlaylistAction.NONE, desired);
		
		activity.postUiRefresh();
		activity.backStackListener.replaceItem(old, desired, false);
	}
}
