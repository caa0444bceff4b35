/*
 * Maps options-menu and per-item menu selections to actions on the hosting activity: starting a
 * purchase, opening settings, shutting down playback and exiting, or asking MainActivity to edit,
 * delete or rename playlists and albums. Both entry points record the chosen id and go through one
 * switch, and the per-item entry first records the item so that a rename can pass its title. The
 * activity is held weakly, so once it has been collected every selection returns false without
 * acting. The exit and edit cases cast the activity to MainActivity.
 */
package com.selteza.android.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.helpers.StoreManager;
import com.selteza.android.constants.MediaConstants.PlaylistAction;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.mediaplayer.ui.activities.PrefsPage1;
import com.selteza.android.playback.PlaybackController;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.structure.MediaObject;

import java.lang.ref.WeakReference;

public class OptionsMenuHandler implements MenuActionListener{
	
	/**
	 * Reference to the activity being managed
	 */
	private WeakReference<FragmentActivity> activityRef = null;
	
	/**
	 * Not assigned anywhere in this class, so it keeps its null initial value here.
	 */
	PlaybackManager.PlaybackController playbackController = null;

	/**
	 * The id of the currently selected item in the options menu.
	 */
	int selectedItemId = -1;
	
	/**
	 * Represents the currently selected item for playlist selection 
	 */
	MediaObject selectedItem = null;
	
	/**
	 * Playback controller, shut down when the exit item is selected
	 */
	PlaybackController playback;
	
	/**
	 * Create New Options Menu Handler
	 */
	public OptionsMenuHandler(final Context context, final FragmentActivity activity, PlaybackController playback) {
		// The context argument is not kept; only a weak reference to the activity and the playback
		// controller are stored.
		activityRef = new WeakReference<FragmentActivity>(activity);
		this.playback = playback;
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		// This entry does not touch selectedItem, so a value recorded by an earlier source
		// selection remains set.
		return handleMenuItem(item.getItemId());
	}

	@Override
	public boolean onSourceMenuItemSelected(MenuItem item, MediaObject source) {
		selectedItem = source;
		return handleMenuItem(item.getItemId());
	}
	
	private boolean handleMenuItem(int menuId) {
		
		boolean handled = false;
		// The activity is checked once here; if it has been collected, nothing runs and false is
		// returned.
		if (activityRef.get() != null) {
			// Handle item selection
			selectedItemId = menuId;
			switch(selectedItemId) {
				case R.id.go_pro:
					// The activity serves both as the context for the store instance and as the
					// host for the purchase flow.
					StoreManager.getInstance(activityRef.get()).startPurchase(activityRef.get());
					handled = true;
					break;
				case R.id.settings:
					activityRef.get().startActivity(new Intent(activityRef.get(), PrefsPage1.class));
					handled = true;
					break;
				case R.id.exit:
					AnalyticsTracker.trackClick("OptionsMenu", "Exit");
					
					// A failing shutdown is only logged, so the service is still killed and
					// stopped and the activity finished; this order shuts playback down before the
					// service stops.
					if (playback != null) {
						try {
							playback.shutdown();
						} catch (Exception err) {
							Logger.logError(" >>Service Error");
						}
					}
					
					((MainActivity) activityRef.get()).getPlaybackService()
						.killService();
		
					//stop playback service
					activityRef.get().stopService(new Intent(activityRef.get(), 
						PlaybackService.class));
		
					//close main activity and exit
					activityRef.get().finish();
					handled = true;
					break;
				case R.id.edit_music_playlist:
					((MainActivity)activityRef.get()).handleEditAction(PlaylistAction.PLAYLIST_EDIT, null);
					handled = true;
					break;
				case R.id.delete_music_playlist:
					((MainActivity)activityRef.get()).handleEditAction(PlaylistAction.PLAYLIST_DELETE, null);
					handled = true;
					break;
				case R.id.edit_photo_album:
					((MainActivity)activityRef.get()).handleEditAction(PlaylistAction.PHOTO_ALBUM_EDIT, null);
					handled = true;
					break;
				case R.id.delete_photo_album:
					((MainActivity)activityRef.get()).handleEditAction(PlaylistAction.PHOTO_ALBUM_DELETE, null);
					handled = true;
					break;
				case R.id.edit_video_playlist:
					((MainActivity)activityRef.get()).handleEditAction(PlaylistAction.VIDEO_PLAYLIST_EDIT, null);
					handled = true;
					break;
				case R.id.delete_video_playlist:
					((MainActivity)activityRef.get()).handleEditAction(PlaylistAction.VIDEO_PLAYLIST_DELETE, null);
					handled = true;
					break;
				// Both rename ids share one branch.
				case R.id.rename_playlist: //fall through
				case R.id.rename:
					// With a recorded item its title is passed; otherwise null is passed, as for
					// the other edit actions.
					if(selectedItem != null)
						((MainActivity)activityRef.get()).handleEditAction(PlaylistAction.RENAME_PLAYLIST, selectedItem.getTitle());
					else
						((MainActivity)activityRef.get()).handleEditAction(PlaylistAction.RENAME_PLAYLIST, null);
					handled = true;
					break;
			}
			
		}
		
		// Stays false for any id the switch does not handle.
		return handled;
	}
}
