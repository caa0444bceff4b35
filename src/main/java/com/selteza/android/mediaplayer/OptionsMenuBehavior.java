/*
 * Handles the options menu of a FragmentActivity that is expected to be a MainActivity. Create
 * items open a name-entry dialog, delete and edit items tell MainActivity to enter the matching
 * collection edit mode, settings opens the preferences screen, and exit tells the audio service to
 * exit and then finishes the activity. The menu id recorded in selectedID is read later by the
 * dialog button handlers to choose the collection type and create mode. If the entered name is
 * already in use, a second dialog offers to overwrite it or to reopen the name dialog.
 */
package com.selteza.android.mediaplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.constants.Constants;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.mediaplayer.ui.activities.PrefsPage1;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.structure.collections.GenericCollection;
import com.selteza.android.structure.collections.V1Album;
import com.selteza.android.structure.collections.V1Playlist;
import com.selteza.android.structure.collections.V1VideoPlaylist;

public class OptionsMenuBehavior implements IOptionsMenuBehavior {
	/**
	 * Host activity, cast to MainActivity for every edit-mode notification, so those paths throw
	 * ClassCastException if another activity is passed.
	 */
	private FragmentActivity mActivityContext = null;
	PlaybackManager.PlaybackController controller = null;
	private final String TAG = "OptionsMenuBehavior";
	/**
	 * Text field of the most recently built name dialog; each createNewPlaylistDialog call
	 * replaces it, and the OK and Overwrite handlers read the name from it.
	 */
	EditText editText;
	/**
	 * Id of the last menu item handled, -1 before any selection; the dialog handlers read it when
	 * a button is clicked, not when the dialog is built.
	 */
	int selectedID = -1;
	/**
	 * May be null, in which case exit only finishes the activity.
	 */
	AudioSInterface audioInterface;
	
	
	/**
	 * mContext is not stored; only the activity and the audio interface are kept.
	 */
	public OptionsMenuBehavior(Context mContext, FragmentActivity activity, AudioSInterface audioInterface) {
		mActivityContext = activity;
		this.audioInterface = audioInterface;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		// Stored before the switch because the dialog listeners run later and need to know which
		// create item opened the dialog.
		selectedID = mi.getItemId();
		switch (selectedID) {
			// Create items only show the name dialog; creation itself happens in
			// onOkClickListener.
			case R.id.new_playlist:
				AnalyticsTracker.trackClick(mActivityContext.getApplicationContext(), "Menu", "NewPlaylist");
				createNewPlaylistDialog("Music playlist name").show();
				return true;
			// Delete and edit modes pass a null name, since no name is entered for them.
			case R.id.delete_playlist:
				((MainActivity) mActivityContext).notifyCollectionEditMode(Constants.COLLECTION_EDIT_MODE.PLAYLIST_DELETE, null);
				return true;
			case R.id.edit_playlist:
				((MainActivity) mActivityContext).notifyCollectionEditMode(Constants.COLLECTION_EDIT_MODE.PLAYLIST_EDIT, null);
				return true;
			case R.id.new_photo_album:
				AnalyticsTracker.trackClick(mActivityContext.getApplicationContext(), "Menu", "NewPhotoAlbum");
				createNewPlaylistDialog("Photo playlist name").show();
				return true;
			case R.id.delete_photo_album:
				((MainActivity) mActivityContext).notifyCollectionEditMode(Constants.COLLECTION_EDIT_MODE.PHOTO_ALBUM_DELETE, null);
				return true;
			case R.id.edit_photo_album:
				((MainActivity) mActivityContext).notifyCollectionEditMode(Constants.COLLECTION_EDIT_MODE.PHOTO_ALBUM_EDIT, null);
				return true;
			case R.id.new_video_playlist:
				AnalyticsTracker.trackClick(mActivityContext.getApplicationContext(), "Menu", "NewVideoPlaylist");
				createNewPlaylistDialog("Video playlist name").show();
				return true;
			case R.id.delete_video_playlist:
				((MainActivity) mActivityContext).notifyCollectionEditMode(Constants.COLLECTION_EDIT_MODE.VIDEO_PLAYLIST_DELETE, null);
				return true;
			case R.id.edit_video_playlist:
				((MainActivity) mActivityContext).notifyCollectionEditMode(Constants.COLLECTION_EDIT_MODE.VIDEO_PLAYLIST_EDIT, null);
				return true;
			case R.id.settings:
				mActivityContext.startActivity(new Intent(mActivityContext, PrefsPage1.class));
				return true;
			// A RemoteException from the service is logged and ignored, so the activity still
			// finishes.
			case R.id.exit:
				AnalyticsTracker.trackClick(mActivityContext.getApplicationContext(), "Menu", "Exit");
				if(audioInterface != null){
					try {
						audioInterface.exit();
					}
					catch (RemoteException ex) {
						Log.e(TAG, " >>Service Error");
					}
				}
				mActivityContext.finish();
				return true;
			default:
				// False lets other menu handlers process ids not listed here.
				return false; // not the selected Option
		}
	}
	
	/**
	 * One listener shared by all three name dialogs; typeName keeps "Collection" unless a create
	 * id matches, and it is used only in the duplicate-name title.
	 */
	private android.content.DialogInterface.OnClickListener onOkClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			GenericCollection tmpPlaylist = null;
			String typeName="Collection";
			switch (selectedID) {
				case R.id.new_playlist:
					tmpPlaylist = new V1Playlist(mActivityContext,null);
					typeName = "Playlist";
					break;
				case R.id.new_photo_album:
					tmpPlaylist = new V1Album(mActivityContext,null);
					typeName = "Album";
					break;
				case R.id.new_video_playlist:
					tmpPlaylist = new V1VideoPlaylist(mActivityContext,null);
					typeName = "Video Playlist";
					break;
			}
			// For example, after New Playlist, a name that the V1Playlist reports as a duplicate
			// gives the title "Playlist Name already exists!" instead of creating at once.
			if (tmpPlaylist.isNameDuplicate(editText.getText().toString())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivityContext);
				// Overwrite sends the same create notification as a unique name would, with the
				// text still held in editText.
				builder.setTitle(typeName+ " Name already exists!").setCancelable(false).setPositiveButton("Overwrite", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						switch (selectedID) {
							case R.id.new_playlist:
								((MainActivity) mActivityContext).notifyCollectionEditMode(Constants.COLLECTION_EDIT_MODE.PLAYLIST_CREATE, editText.getText().toString());
								break;
							case R.id.new_photo_album:
								((MainActivity) mActivityContext).notifyCollectionEditMode(Constants.COLLECTION_EDIT_MODE.PHOTO_ALBUM_CREATE, editText.getText().toString());
								break;
							case R.id.new_video_playlist:
								((MainActivity) mActivityContext).notifyCollectionEditMode(Constants.COLLECTION_EDIT_MODE.VIDEO_PLAYLIST_CREATE, editText.getText().toString());
								break;
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					// Cancel reopens an empty name dialog for the same type; that call replaces
					// editText, so the rejected name is not carried over.
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						switch (selectedID) {
							case R.id.new_playlist:
								createNewPlaylistDialog("Music playlist name").show();
								break;
							case R.id.new_photo_album:
								createNewPlaylistDialog("Photo playlist name").show();
								break;
							case R.id.new_video_playlist:
								createNewPlaylistDialog("Video playlist name").show();
								break;
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				// The name is unique, so MainActivity is told to create the collection type
				// matching the menu id.
				switch (selectedID) {
					case R.id.new_playlist:
						((MainActivity) mActivityContext).notifyCollectionEditMode(Constants.COLLECTION_EDIT_MODE.PLAYLIST_CREATE, editText.getText().toString());
						break;
					case R.id.new_photo_album:
						((MainActivity) mActivityContext).notifyCollectionEditMode(Constants.COLLECTION_EDIT_MODE.PHOTO_ALBUM_CREATE, editText.getText().toString());
						break;
					case R.id.new_video_playlist:
						((MainActivity) mActivityContext).notifyCollectionEditMode(Constants.COLLECTION_EDIT_MODE.VIDEO_PLAYLIST_CREATE, editText.getText().toString());
						break;

				}
				dialog.dismiss();
			}
		}
	};
	
	/**
	 * Returns the dialog without showing it. setCancelable(false) means it closes only through OK
	 * or Cancel, not Back or an outside touch.
	 */
	private AlertDialog createNewPlaylistDialog(String dialogTitle) {
		// A new field is created on each call, so editText always points at the newest dialog.
		editText = new EditText(mActivityContext);
		editText.setSingleLine(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivityContext);
		builder.setTitle(dialogTitle).setView(editText).setCancelable(false).setPositiveButton("OK", onOkClickListener).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		return builder.create();
	}
	
	
}
