/*
 * Loads Facebook photo and video listings into the app's browse tree of MediaObject nodes. The
 * public load methods each start a background thread with this manager and return at once. The
 * inner RequestListener classes parse JSON responses, append FacebookFolderSource folders or
 * MediaItemFB items to the parent's sub-item vector, and enqueue items with BrowsingManager or the
 * video PlaybackController. Every completed response ends with a "Media_object_updated" broadcast
 * and a showError(SUCCESS, count) call on the parent cast to PlayerController. Session failures go
 * through showSessionError's broadcast, and AlbumListCallback replaces the shared session field
 * when it chains its follow-up query.
 */
package com.selteza.android.browse;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.facebook.FacebookConnector;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.structure.FacebookFolderSource;
import com.selteza.android.structure.MediaItemFB;
import com.selteza.android.structure.MediaItemFBImage;
import com.selteza.android.structure.MediaItemFBVideo;
import com.selteza.android.structure.MediaObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
	/**
	 * Every sendBroadcast in this class and its callbacks goes through this context.
	 */
	private Context context = null;
	FacebookConnector library = null;
	/**
	 * Shared by all callbacks of one manager; AlbumListCallback overwrites it with a new runner
	 * each time it chains the tagged-photos query.
	 */
	com.facebook.android.AsyncFacebookRunner session = null;
	/**
	 * Video controller fetched once in the constructor; VideoListCallback and FqlVideoCallback
	 * enqueue each parsed video into it under the parent's parcel UUID.
	 */
	private PlaybackManager.PlaybackController playback=null;
	
	public FacebookManager(Context context){
		this.context=context;
        playback = PlaybackManager.getInstance(context).video();
	}
	
	/**
	 * All thumbnail and file URLs parsed by the callbacks pass through this one method before they
	 * are stored, so any change to URL handling takes effect for photos and videos alike. It
	 * returns its argument as given.
	 */
	private String forceHttpUrl(String url)
	{
		// A secure URL stays secure; it is not rewritten to plain http.
		return url;
	}
	
	/**
	 * The resolver argument is not used; the work runs on a new FacebookAlbumThread and results
	 * arrive later through the parent's update broadcast.
	 */
	public void loadPhotos(ContentResolver resolver, MediaObject media)
	{
        FacebookAlbumThread albumThread = new FacebookAlbumThread(this, media);
        albumThread.start();
	}
		
	/**
	 * Returns immediately; the FacebookQueryThread receives this manager, the source type and the
	 * target media object.
	 */
	public void loadAlbums(MediaType source, MediaObject media)
	{
        FacebookQueryThread queryThread = new FacebookQueryThread(this, source, media);
        queryThread.start();
	}
	
	/**
	 * The callbacks pass relog as true only for an OAuthException or a JSON error whose message
	 * contains error code 190; every other Facebook error forwards the server message with relog
	 * false.
	 */
	public void showSessionError(String message, boolean relog)
	{
		// A null message is replaced with the app's face_error string, so receivers always get a
		// non-null "message" extra.
		if(message==null)
			message = MainActivity.getAppContext().getString(R.string.face_error);
		// Receivers must register for this exact action string; the "logout" extra carries relog.
		Intent failed_connection = new Intent("com.selteza.android.facebook.session.error");
		failed_connection.putExtra("message", message);
		failed_connection.putExtra("logout", relog);
		context.sendBroadcast(failed_connection);
	}

	/**
	 * Handles the FQL tagged-photos query that AlbumListCallback chains. Only the number of
	 * returned rows is used: one or more rows adds a single "User Tagged" folder, and zero rows
	 * adds nothing.
	 */
	private class UserTaggedAlbumCallback implements com.facebook.android.AsyncFacebookRunner.RequestListener 
	{
		Vector<MediaObject> items = null;
		MediaObject parent = null;
		MediaType source = null;
		BrowseRoot albumType = null;
		
		UserTaggedAlbumCallback(MediaObject parent)
		{
			this.parent=parent;
			items = parent.getSubItems();
			// Parents reached through ROOT_SOURCE_PICTURE_ALBUMS or ROOT_PICTURE_FOLDERS give
			// their child folders ROOT_SOURCE_PICTURE_ALBUMS_ALBUM; any other flow path gives
			// ROOT_PICTURE_ALBUMS_ALBUM.
			if(parent.getFlowPath()==BrowseRoot.ROOT_SOURCE_PICTURE_ALBUMS || parent.getFlowPath()==BrowseRoot.ROOT_PICTURE_FOLDERS)
				albumType=BrowseRoot.ROOT_SOURCE_PICTURE_ALBUMS_ALBUM;
			else
				albumType=BrowseRoot.ROOT_PICTURE_ALBUMS_ALBUM;
			source = parent.getMediaType();
		}
		@Override
		public void onComplete(String response, Object state) {
			// Built before parsing so the error paths and the normal path send the same intent;
			// the ID extra is added only when the parent has a parcel UUID.
			Intent objectUpdateIntent = new Intent("Media_object_updated");
			if(parent.getParcelUuid()!=null)
				objectUpdateIntent.putExtra("ID",parent.getParcelUuid());
			// Stays 0 if parsing fails before the array is read, so the error paths report a count
			// of 0.
			int albums_length = 0; 

			try {
				Logger.logDebug("Response: " + response.toString());
				// the response is a bare array; wrap it in an object
				JSONObject json = com.facebook.android.Util.parseJson("{\"data\":"+response+"}");
				JSONArray albums = json.getJSONArray("data");
				if(albums!=null)
					albums_length = albums.length();
				else
					albums_length=0;
				// The folder's account name is a fixed marker string in place of an album id, the
				// same way VideoAlbumCallback stores its marker names.
				if(albums_length>0)
				{
					FacebookFolderSource mediaobject = new FacebookFolderSource(source, ItemKind.FOLDER);
					mediaobject.setTitle("User Tagged");
					mediaobject.setAccountName("com.selteza.android.facebook.photos.user.tagged");
					mediaobject.setFlowPath(albumType);
					// Marks the parent as having selectable content once at least one child folder
					// exists.
					parent.selectable = true;
					items.add(mediaobject);
				}
			} catch(JSONException e) {
				context.sendBroadcast(objectUpdateIntent);
				((PlayerController)parent).showError(MediaConstants.SUCCESS, albums_length);
				Logger.logWarning("JSON Error in response");						
			} catch(com.facebook.android.FacebookError e) {
				context.sendBroadcast(objectUpdateIntent);
				((PlayerController)parent).showError(MediaConstants.SUCCESS, albums_length);
				Logger.logWarning("Facebook Error: " + e.getMessage());
				// An OAuthException asks for a logout and re-login; other Facebook errors only
				// show their message.
				if(e.getErrorType().equals("OAuthException")){
					showSessionError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.", true);						
				}else{
					showSessionError(e.getMessage(), false);
				}
			}
			// Also reached after either catch block, so the parent is notified with the count
			// seen, and SUCCESS is passed on every path.
			context.sendBroadcast(objectUpdateIntent);
			((PlayerController)parent).showError(MediaConstants.SUCCESS, albums_length);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			// NOT USED
		}

		@Override
		public void onIOException(IOException e, Object state) {
			// NOT USED
		}

		@Override
		public void onFacebookError(com.facebook.android.FacebookError e, Object state) {
			// NOT USED
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			// NOT USED
		}
	}

	/**
	 * Parses a Graph-style album list whose response is already an object holding a "data" array,
	 * turns each entry into a folder, then chains the tagged-photos FQL query when the session is
	 * valid.
	 */
	class AlbumListCallback implements com.facebook.android.AsyncFacebookRunner.RequestListener
	{
		Vector<MediaObject> items = null;
		MediaObject parent = null;
		MediaType source = null;
		BrowseRoot albumType = null;
		String albumName = null;
		String albumId = null;

		/**
		 * May be null, which skips the follow-up tagged-photos query.
		 */
		com.facebook.android.Facebook mRequest = null;
		
		// constructor...
		AlbumListCallback(MediaObject parent, com.facebook.android.Facebook request)
		{
			this.parent=parent;
			items = parent.getSubItems();
			if(parent.getFlowPath()==BrowseRoot.ROOT_SOURCE_PICTURE_ALBUMS || parent.getFlowPath()==BrowseRoot.ROOT_PICTURE_FOLDERS)
				albumType=BrowseRoot.ROOT_SOURCE_PICTURE_ALBUMS_ALBUM;
			else
				albumType=BrowseRoot.ROOT_PICTURE_ALBUMS_ALBUM;
			source = parent.getMediaType();
			mRequest = request;
		}
		
		@Override
		public void onComplete(String response, Object state) {
			Intent objectUpdateIntent = new Intent("Media_object_updated");
			if(parent.getParcelUuid()!=null)
				objectUpdateIntent.putExtra("ID",parent.getParcelUuid());
			int album_index = 0;
			int albums_length = 0; 
			try {
				Logger.logDebug("Response: " + response.toString());
				// Parsed as it arrives because this response already has the {"data": [...]}
				// shape; the FQL callbacks have to wrap theirs.
				JSONObject json = com.facebook.android.Util.parseJson(response);
				JSONArray albums = json.getJSONArray("data");
				if(albums!=null)
					albums_length = albums.length();
				else
					albums_length=0;
				// Numbers fallback names and advances only when one is used: albums named "Trip",
				// "" and missing become "Trip", "facebook_1", "facebook_2".
				int index=1;
				while(album_index<albums_length) {
					// Reset for each entry so a missing id leaves the account name null instead of
					// reusing the previous album's id.
					albumName = null;
					albumId = null;
					// A failure here jumps to the outer catch and ends the loop, so entries after
					// a bad one are not added; the photo and video list callbacks instead skip
					// just the bad entry.
					JSONObject album = albums.getJSONObject(album_index);
					try {
						albumName = album.getString("name");
						if(albumName.equals("")){
							albumName = "facebook_" + index;
							index++;
						}					
					} catch(JSONException e) {
						albumName = "facebook_" + index;
						index++;
						Logger.logWarning("JSON Error in response, no display_name");
					}
					try {
						albumId = album.getString("id");										
					} catch(JSONException e) {
						Logger.logWarning("JSON Error in response, no album_id");
					}
					FacebookFolderSource mediaobject = new FacebookFolderSource(source, ItemKind.FOLDER);
					mediaobject.setTitle(albumName);
					mediaobject.setAccountName(albumId);
					mediaobject.setFlowPath(albumType);
					// Set for every album added; with an empty list the parent's selectable flag
					// is left as it was.
					parent.selectable = true;
					items.add(mediaobject);
					album_index++;
				}
			} catch(JSONException e) {
				context.sendBroadcast(objectUpdateIntent);
				((PlayerController)parent).showError(MediaConstants.SUCCESS, albums_length);
				Logger.logWarning("JSON Error in response");						
			} catch(com.facebook.android.FacebookError e) {
				context.sendBroadcast(objectUpdateIntent);
				((PlayerController)parent).showError(MediaConstants.SUCCESS, albums_length);
				Logger.logWarning("Facebook Error: " + e.getMessage());
				if(e.getErrorType().equals("OAuthException")){
					showSessionError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.", true);						
				}else{
					showSessionError(e.getMessage(), false);
				}
			} 
			// Runs after the list, including after a parse or Facebook error, and replaces the
			// shared session runner.
			if(mRequest!=null && mRequest.isSessionValid())
			{
				mRequest.getAccessToken();
				session = new com.facebook.android.AsyncFacebookRunner(mRequest);
				Bundle params = new Bundle();
				params.putString("method", "fql.query");
				// Asks for caption, src and src_big of photos in which the user is tagged;
				// UserTaggedAlbumCallback only counts the rows and appends its folder to the same
				// sub-item vector, after the albums.
				params.putString("query", "SELECT caption, src, src_big FROM photo WHERE pid IN (SELECT pid FROM photo_tag WHERE subject=me())");
				session.request(params, new UserTaggedAlbumCallback(parent));
			}
			// Sent right away, before the tagged query answers; UserTaggedAlbumCallback sends its
			// own broadcast when its result arrives.
			context.sendBroadcast(objectUpdateIntent);
			((PlayerController)parent).showError(MediaConstants.SUCCESS, albums_length);
		}
		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			// NOT USED
		}
		@Override
		public void onIOException(IOException e, Object state) {
			// NOT USED
		}
		@Override
		public void onFacebookError(com.facebook.android.FacebookError e, Object state) {
			// NOT USED
		}
		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			// NOT USED
		}
	}

	/**
	 * Handles one FQL video query and adds a single folder when it returns at least one video; the
	 * folder's account name is the marker passed as albumName.
	 */
	class VideoAlbumCallback implements com.facebook.android.AsyncFacebookRunner.RequestListener
	{
		Vector<MediaObject> items = null;
		MediaObject parent = null;
		MediaType source = null;
		BrowseRoot albumType = null;
		String albumName = null;

		// constructor...
		VideoAlbumCallback(MediaObject parent, String albumName)
		{
			this.parent=parent;
			items = parent.getSubItems();
			// Only a ROOT_SOURCE_VIDEO_ALBUMS_ALBUM parent keeps that flow for its child folder;
			// any other parent gives ROOT_VIDEO_ALBUMS_ALBUM.
			if(parent.getFlowPath()==BrowseRoot.ROOT_SOURCE_VIDEO_ALBUMS_ALBUM)
				albumType=BrowseRoot.ROOT_SOURCE_VIDEO_ALBUMS_ALBUM;
			else
				albumType=BrowseRoot.ROOT_VIDEO_ALBUMS_ALBUM;
			source = parent.getMediaType();
			this.albumName = albumName;
		}
		
		@Override
		public void onComplete(String response, Object state) {
			Intent objectUpdateIntent = new Intent("Media_object_updated");
			if(parent.getParcelUuid()!=null)
				objectUpdateIntent.putExtra("ID",parent.getParcelUuid());
			int videos_length = 0; 
			try {
				Logger.logDebug("Response: " + response.toString());
				// the response is a bare array; wrap it in an object
				JSONObject json = com.facebook.android.Util.parseJson("{\"data\":"+response+"}");
				JSONArray videos = json.getJSONArray("data");
				if(videos!=null)
					videos_length = videos.length();
				else
					videos_length=0;
				if(videos_length>0)
				{
					FacebookFolderSource mediaobject = new FacebookFolderSource(source, ItemKind.FOLDER);
					// albumName must not be null because equals is called on it; the uploaded
					// marker gives "User Uploaded" and any other name gives "User Tagged".
					if (albumName.equals("com.selteza.android.facebook.videos.user.uploaded"))
						mediaobject.setTitle("User Uploaded");
					else
						mediaobject.setTitle("User Tagged");
					mediaobject.setAccountName(albumName);
					mediaobject.setFlowPath(albumType);
					// Video folders mark the parent playable, where photo folders set selectable.
					parent.playable = true;
					items.add(mediaobject);
				}
			} catch(JSONException e) {
				context.sendBroadcast(objectUpdateIntent);
				((PlayerController)parent).showError(MediaConstants.SUCCESS, videos_length);
				Logger.logWarning("JSON Error in response");
				// Only a JSON error whose message contains the error code 190 text asks for a
				// logout; other JSON errors are just logged.
				if(e.getMessage().contains("\"error_code\":190"))
				{
					showSessionError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.", true);						
				}
			} catch(com.facebook.android.FacebookError e) {
				context.sendBroadcast(objectUpdateIntent);
				((PlayerController)parent).showError(MediaConstants.SUCCESS, videos_length);
				Logger.logWarning("Facebook Error: " + e.getMessage());
				if(e.getErrorType().equals("OAuthException")){
					showSessionError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.", true);						
				}else{
					showSessionError(e.getMessage(), false);
				}
			}
			context.sendBroadcast(objectUpdateIntent);
			((PlayerController)parent).showError(MediaConstants.SUCCESS, videos_length);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			// NOT USED
		}

		@Override
		public void onIOException(IOException e, Object state) {
			// NOT USED
		}

		@Override
		public void onFacebookError(com.facebook.android.FacebookError e, Object state) {
			// NOT USED
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			// NOT USED
		}
	}
	//
	// VideoListCallback
	//
	public class VideoListCallback implements com.facebook.android.AsyncFacebookRunner.RequestListener 
	{
		/**
		 * Turns an FQL video array into MediaItemFBVideo entries under the parent, adds them to
		 * its sub-items and queues each one for playback.
		 */
		MediaObject parent = null;
		MediaType source = null;
		/**
		 * The parent's own sub-item vector, captured at construction; videos are appended in
		 * response order after anything already there.
		 */
		final Vector<MediaObject> items;
		/**
		 * These per-entry scratch fields are cleared at the top of each loop pass, so values never
		 * carry over from an earlier video.
		 */
		MediaItemFBVideo item = null;
		String title = null;
		String thumbnailUrl = null;
		String fileUrl = null;
		String albumName = null;
		String createdTime = null;
		
		// constructor
		VideoListCallback(MediaObject parent)
		{
			this.parent=parent;
			source = parent.getMediaType();
			items = parent.getSubItems();
			// The parent's title is the prefix for fallback names: in an album titled "Holiday",
			// untitled videos become "Holiday_1", "Holiday_2", and so on.
			albumName = parent.getTitle();
		}

		@Override
		public void onComplete(String response, Object state) {
			Intent objectUpdateIntent = new Intent("Media_object_updated");
			// Unlike the folder callbacks, the ID extra is added without a null check.
			objectUpdateIntent.putExtra("ID",parent.getParcelUuid());
			int video_index = 0;
			int videos_length = 0; 
			try {
				Logger.logDebug("Response: " + response.toString());
				// the response is a bare array; wrap it in an object
				JSONObject json = com.facebook.android.Util.parseJson("{\"data\":"+response+"}");
				JSONArray videos = json.getJSONArray("data");
				if(videos!=null)
					videos_length = videos.length();
				else
					videos_length=0;
				// Counts only untitled videos: titles "A", "", "B", missing give "A", "Holiday_1",
				// "B", "Holiday_2".
				int index=1;
				while(video_index<videos_length) {
					// The per-entry try logs a bad entry and skips it, and the loop goes on with
					// the next index.
					try {
						title = null;
						thumbnailUrl = null;
						fileUrl = null;
						JSONObject video = videos.getJSONObject(video_index);
						try
						{
							title = video.getString("title");
							if(title.equals("")){
								title = albumName +"_"+index;
								index++;
							}					
						} catch(JSONException e) {
							title = albumName + "_" + index;
							index++;
							Logger.logWarning("JSON Error in response, no display_name");
						}

						try {
							thumbnailUrl = video.getString("thumbnail_link");
							thumbnailUrl = forceHttpUrl(thumbnailUrl);
						} catch(JSONException e) {
							Logger.logWarning("JSON Error in response, no thumbnail");
						}
						
						try {
							fileUrl = video.getString("src_hq");
							fileUrl = forceHttpUrl(fileUrl);
						} catch(JSONException e) {
							Logger.logWarning("JSON Error in response, no file_path");
						}

						try {
							// A present created_time is kept as its raw string; an empty or
							// missing one becomes the current time as a decimal count of
							// milliseconds.
							createdTime = video.getString("created_time");
							if(createdTime.equals(""))
								createdTime = Long.toString(new Date().getTime());
						} catch(JSONException e) {
				        	createdTime = Long.toString(new Date().getTime());
							Logger.logWarning("JSON Error in response, no date_taken ");
						}
		
						// ----- create the media object & add it to the main list -----
						item = new MediaItemFBVideo();
						// A missing file or thumbnail leaves that path null on the item; the item
						// is still added and queued.
						item.setTitle(title);
						item.setFilePath(fileUrl);
						item.setThumbnailPath(thumbnailUrl);
						item.setDate(createdTime);
						items.add(item);
						parent.playable = true;
						// Playback gets the same items in the same order as the sub-item list,
						// keyed by the parent's parcel UUID.
						playback.enqueue(item,parent.getParcelUuid());
					} catch(JSONException e) {
						Logger.logWarning("JSON Error in response");						
					}
					video_index++;
				}
			} catch(JSONException e) {
				context.sendBroadcast(objectUpdateIntent);
				((PlayerController)parent).showError(MediaConstants.SUCCESS, videos_length);
				Logger.logWarning("JSON Error in response");
				if(e.getMessage().contains("\"error_code\":190"))
				{
					showSessionError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.", true);						
				}
			} catch(com.facebook.android.FacebookError e) {
				context.sendBroadcast(objectUpdateIntent);
				((PlayerController)parent).showError(MediaConstants.SUCCESS, videos_length);
				Logger.logWarning("Facebook Error: " + e.getMessage());
				if(e.getErrorType().equals("OAuthException")){
					showSessionError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.", true);						
				}else{
					showSessionError(e.getMessage(), false);
				}
			}
			context.sendBroadcast(objectUpdateIntent);
			((PlayerController)parent).showError(MediaConstants.SUCCESS, videos_length);
		}
		
		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			// NOT USED
		}

		@Override
		public void onIOException(IOException e, Object state) {
			// NOT USED
		}

		@Override
		public void onFacebookError(com.facebook.android.FacebookError e, Object state) {
			// NOT USED
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			// NOT USED
		}
	}
	
	/**
	 * Parses a Graph-style photo list into MediaItemFBImage items, adds them to the parent and to
	 * the browsing queue, and stores each date as epoch seconds.
	 */
	public class PhotoListCallback implements com.facebook.android.AsyncFacebookRunner.RequestListener 
	{
		MediaObject parent = null;
		MediaType source = null;
		/**
		 * The parent's sub-item vector; photos are appended in response order.
		 */
		final Vector<MediaObject> items;
		MediaItemFB item = null;
		String title = null;
		String thumbnailUrl = null;
		String fileUrl = null;
		String albumName = null;
		String createdTime = null;

		PhotoListCallback(MediaObject parent)
		{
			this.parent=parent;
			source = parent.getMediaType();
			items = parent.getSubItems();
			// Prefix for fallback titles, the same way VideoListCallback uses it.
			albumName = parent.getTitle();
		}

		@Override
		public void onComplete(String response, Object state) {
			int photo_index = 0;
			int photos_length = 0;
			Intent objectUpdateIntent = new Intent("Media_object_updated");
			objectUpdateIntent.putExtra("ID",parent.getParcelUuid());
			try {
				Logger.logDebug("Response: " + response.toString());
				// Already a {"data": [...]} object, so no wrapping is needed.
				JSONObject json = com.facebook.android.Util.parseJson(response);
				JSONArray photos = json.getJSONArray("data");
				if(photos!=null)
					photos_length = photos.length();
				else
					photos_length=0;
				int index=1;
				while(photo_index<photos_length) {
					try {
						title = null;
						thumbnailUrl = null;
						fileUrl = null;
						// Cleared with the other scratch fields so each photo starts without
						// values from the previous one.
						createdTime = null;
						JSONObject photo = photos.getJSONObject(photo_index);
						try
						{
							title = photo.getString("name");
							if(title.equals("")){
								title = albumName +"_"+index;
								index++;
							}					
						} catch(JSONException e) {
							title = albumName + "_" + index;
							index++;
							Logger.logWarning("JSON Error in response, no display_name");
						}

						try {
							thumbnailUrl = photo.getString("picture");
							thumbnailUrl = forceHttpUrl(thumbnailUrl);
						} catch(JSONException e) {
							Logger.logWarning("JSON Error in response, no thumbnail");
						}
						
						try {
							fileUrl = photo.getString("source");
							fileUrl = forceHttpUrl(fileUrl);
						} catch(JSONException e) {
							Logger.logWarning("JSON Error in response, no file_path");
						}
						
						// An empty or missing created_time becomes the current time in seconds;
						// otherwise the value is parsed from a string that must hold at least 19
						// characters.
						try {
							createdTime = photo.getString("created_time");
							if(createdTime.equals(""))
								createdTime = Long.toString(new Date().getTime() / 1000L);
							else
							{
								// A new formatter is made for each photo; it has no zone field, so
								// the parse uses the device's default time zone.
								SimpleDateFormat fmtIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						        Date dt=null;
								try {
									// Keeps only the first 19 characters, dropping any offset
									// suffix after the seconds, so the rest matches the pattern
									// exactly.
									dt = fmtIn.parse(createdTime.substring(0,19));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// Milliseconds are divided by 1000, so 1,700,000,000,123 ms
								// becomes "1700000000".
								createdTime = Long.toString(dt.getTime() / 1000L);
							}
						} catch(JSONException e) {
				        	createdTime = Long.toString(new Date().getTime() / 1000L);
							Logger.logWarning("JSON Error in response, no date_taken ");
						}
						
						// ----- create the media object & add it to the main list -----
						item = new MediaItemFBImage();
						item.setTitle(title);
						item.setFilePath(fileUrl);
						item.setThumbnailPath(thumbnailUrl);
						((MediaItemFBImage)item).setDate(createdTime);
						items.add(item);
						// Photos go to BrowsingManager's queue under the parent's UUID, in the
						// same order as the sub-item list, while videos go to the playback
						// controller.
						BrowsingManager.enqueue(parent.getParcelUuid(), item);
						// Set after each successful photo, so the parent becomes selectable only
						// if at least one entry parsed.
						parent.selectable = true;
					} catch(JSONException e) {
						Logger.logWarning("JSON Error in response");						
					}
					photo_index++;
				}
			} catch(JSONException e) {
				context.sendBroadcast(objectUpdateIntent);
				((PlayerController)parent).showError(MediaConstants.SUCCESS, photos_length);
				Logger.logWarning("JSON Error in response");						
			} catch(com.facebook.android.FacebookError e) {
				context.sendBroadcast(objectUpdateIntent);
				((PlayerController)parent).showError(MediaConstants.SUCCESS, photos_length);
				Logger.logWarning("Facebook Error: " + e.getMessage());
				if(e.getErrorType().equals("OAuthException")){
					showSessionError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.", true);						
				}else{
					showSessionError(e.getMessage(), false);
				}
			}
			context.sendBroadcast(objectUpdateIntent);
			((PlayerController)parent).showError(MediaConstants.SUCCESS, photos_length);
		}
		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			// NOT USED
		}

		@Override
		public void onIOException(IOException e, Object state) {
			// NOT USED
		}

		@Override
		public void onFacebookError(com.facebook.android.FacebookError e, Object state) {
			// NOT USED
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			// NOT USED
		}
	}

	/**
	 * The resolver is not used; a FacebookPhotoVideoThread is started with this manager and the
	 * parent, and the call returns at once.
	 */
	public void loadVideoAlbums(ContentResolver resolver, MediaObject parent) 
	{
        FacebookPhotoVideoThread photoVideoThread = new FacebookPhotoVideoThread(this, parent);
        photoVideoThread.start();
	}
	
	/**
	 * Parses FQL video rows the way VideoListCallback does, but fallback titles use the fixed
	 * prefix "facebook" because no album title is read.
	 */
	class FqlVideoCallback implements com.facebook.android.AsyncFacebookRunner.RequestListener
	{
		private MediaObject parent;
		Vector<MediaObject> items = null;
		private MediaItemFBVideo item;
		String title = null;
		String thumbnailUrl = null;
		String fileUrl = null;
		String createdTime = null;
	
		FqlVideoCallback(MediaObject parent)
		{
			this.parent=parent;
			// Items are appended to the parent's existing sub-items and never cleared here.
			items = parent.getSubItems();
		}

		@Override
		public void onComplete(String response, Object state) {
			// Stays 0 when parsing fails before the array is read, and that is the count reported
			// to the parent.
			int length = 0; 
			Intent objectUpdateIntent = new Intent("Media_object_updated");
			objectUpdateIntent.putExtra("ID",parent.getParcelUuid());
			try {
				Logger.logDebug("Response: " + response.toString());
				// the response is a bare array; wrap it in an object
				JSONObject json = com.facebook.android.Util.parseJson("{\"data\":"+response+"}");
				JSONArray entries = json.getJSONArray("data");
				if(entries!=null)
					length = entries.length();
				else
					length=0;
				Logger.logDebug("d.length(): " + length);
				// Gives untitled videos "facebook_1", "facebook_2" and so on, counting only
				// entries that needed a name.
				int index=1;
				int i = 0;
				while(i<length) {
					try {
						title = null;
						thumbnailUrl = null;
						fileUrl = null;
						JSONObject info = entries.getJSONObject(i);
						
						try {
							title = info.getString("title");
							if(title.equals("")){
								title = "facebook" +"_"+index;
								index++;
							}					
						} catch(JSONException e) {
							title = "facebook" + "_" + index;
							index++;
							Logger.logWarning("JSON Error in response, no display_name");
						}
		
						try {
							thumbnailUrl = info.getString("thumbnail_link");
							thumbnailUrl = forceHttpUrl(thumbnailUrl);
						} catch(JSONException e) {
							Logger.logWarning("JSON Error in response, no thumbnail");
						}
						
						try {
							fileUrl = info.getString("src_hq");
							fileUrl = forceHttpUrl(fileUrl);
						} catch(JSONException e) {
							Logger.logWarning("JSON Error in response, no file_path");
						}
						
						try {
							// Kept as the raw string when present; empty or missing becomes the
							// current time in milliseconds, the same unit VideoListCallback uses.
							createdTime = info.getString("created_time");
							if(createdTime.equals(""))
								createdTime = Long.toString(new Date().getTime());
						} catch(JSONException e) {
				        	createdTime = Long.toString(new Date().getTime());
							Logger.logWarning("JSON Error in response, no date_taken ");
						}
						
						// ----- create the media object & add it to the main list -----
						item = new MediaItemFBVideo();
						item.setTitle(title);
						item.setThumbnailPath(thumbnailUrl);
						item.setFilePath(fileUrl);
						item.setDate(createdTime);
						items.add(item);
						// Each video is queued for playback under the parent's UUID right after it
						// is added to the sub-item list, so both keep the same order.
						playback.enqueue(item,parent.getParcelUuid());
						parent.playable = true;
					} catch(JSONException e) {
						Logger.logWarning("JSON Error in response");						
					}
					i++;
				}
			} catch(JSONException e) {
				context.sendBroadcast(objectUpdateIntent);
				((PlayerController)parent).showError(MediaConstants.SUCCESS, length);
				Logger.logWarning("JSON Error in response");
				if(e.getMessage().contains("\"error_code\":190"))
				{
					showSessionError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.", true);						
				}
			} catch(com.facebook.android.FacebookError e) {
				context.sendBroadcast(objectUpdateIntent);
				((PlayerController)parent).showError(MediaConstants.SUCCESS, length);
				Logger.logWarning("Facebook Error: " + e.getMessage());
				if(e.getErrorType().equals("OAuthException")){
					showSessionError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.", true);						
				}else{
					showSessionError(e.getMessage(), false);
				}
			}
			context.sendBroadcast(objectUpdateIntent);
			((PlayerController)parent).showError(MediaConstants.SUCCESS, length);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			// NOT USED
		}

		@Override
		public void onIOException(IOException e, Object state) {
			// NOT USED
		}

		@Override
		public void onFacebookError(com.facebook.android.FacebookError e, Object state) {
			// NOT USED
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			// NOT USED
		}
	}
	
	/**
	 * Parses FQL photo rows whose caption, src and src_big columns match what the tagged-photos
	 * query in AlbumListCallback selects; src becomes the thumbnail and src_big the file.
	 */
	class FqlPhotoCallback implements com.facebook.android.AsyncFacebookRunner.RequestListener
	{
		private MediaObject parent;
		Vector<MediaObject> items = null;
		/**
		 * Reused for each row and replaced by a new MediaItemFBImage each time, so earlier items
		 * in the list are not changed.
		 */
		private MediaItemFBImage item;
		String title = null;
		String thumbnailUrl = null;
		String fileUrl = null;
		String createdTime = null;
	
		FqlPhotoCallback(MediaObject parent)
		{
			this.parent=parent;
			items = parent.getSubItems();
		}

		@Override
		public void onComplete(String response, Object state) {
			int length = 0; 
			Intent objectUpdateIntent = new Intent("Media_object_updated");
			objectUpdateIntent.putExtra("ID",parent.getParcelUuid());
			try {
				Logger.logDebug("Response: " + response.toString());
				// the response is a bare array; wrap it in an object
				JSONObject json = com.facebook.android.Util.parseJson("{\"data\":"+response+"}");
				JSONArray entries = json.getJSONArray("data");
				if(entries!=null)
					length = entries.length();
				else
					length=0;
				Logger.logDebug("d.length(): " + length);
				// Untitled photos are named "facebook_1", "facebook_2" and so on, counting only
				// rows that needed a fallback.
				int index=1;
				int i = 0;
				while(i<length) {
					try {
						title = null;
						thumbnailUrl = null;
						fileUrl = null;
						// All four per-row fields are cleared so a row missing a column cannot
						// inherit the previous row's value.
						createdTime = null;
						JSONObject info = entries.getJSONObject(i);
						
						try {
							title = info.getString("caption");
							if(title.equals("")){
								title = "facebook" +"_"+index;
								index++;
							}					
						} catch(JSONException e) {
							title = "facebook" + "_" + index;
							index++;
							Logger.logWarning("JSON Error in response, no display_name");
						}
		
						try {
							thumbnailUrl = info.getString("src");
							thumbnailUrl = forceHttpUrl(thumbnailUrl);
						} catch(JSONException e) {
							Logger.logWarning("JSON Error in response, no thumbnail");
						}
						
						try {
							fileUrl = info.getString("src_big");
							fileUrl = forceHttpUrl(fileUrl);
						} catch(JSONException e) {
							Logger.logWarning("JSON Error in response, no file_path");
						}
		
						try {
							// Reads a "created" column and keeps it raw; empty or missing becomes
							// current milliseconds, whereas PhotoListCallback converts its dates
							// to seconds.
							createdTime = info.getString("created");
							if(createdTime.equals(""))
								createdTime = Long.toString(new Date().getTime());
						} catch(JSONException e) {
				        	createdTime = Long.toString(new Date().getTime());
							Logger.logWarning("JSON Error in response, no date information");
						}

						// ----- create the media object & add it to the main list -----
						item = new MediaItemFBImage();
						item.setTitle(title);
						item.setThumbnailPath(thumbnailUrl);
						item.setFilePath(fileUrl);
						item.setDate(createdTime);
						items.add(item);
						// Queued for browsing under the parent's UUID right after the item is
						// added to the sub-item list.
						BrowsingManager.enqueue(parent.getParcelUuid(),item);
						parent.selectable = true;
					} catch(JSONException e) {
						Logger.logWarning("JSON Error in response");						
					}
					i++;
				}
			} catch(JSONException e) {
				context.sendBroadcast(objectUpdateIntent);
				((PlayerController)parent).showError(MediaConstants.SUCCESS, length);
				Logger.logWarning("JSON Error in response");
				// As in the video callbacks, only a JSON error whose message contains the error
				// code 190 text leads to the logout broadcast.
				if(e.getMessage().contains("\"error_code\":190"))
				{
					showSessionError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.", true);						
				}
			} catch(com.facebook.android.FacebookError e) {
				context.sendBroadcast(objectUpdateIntent);
				((PlayerController)parent).showError(MediaConstants.SUCCESS, length);
				Logger.logWarning("Facebook Error: " + e.getMessage());
				if(e.getErrorType().equals("OAuthException")){
					showSessionError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.", true);						
				}else{
					showSessionError(e.getMessage(), false);
				}
			}
			// Reached after success and after either catch, so the parent always hears about the
			// count seen, including 0 when parsing failed early.
			context.sendBroadcast(objectUpdateIntent);
			((PlayerController)parent).showError(MediaConstants.SUCCESS, length);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			// NOT USED
		}

		@Override
		public void onIOException(IOException e, Object state) {
			// NOT USED
		}

		@Override
		public void onFacebookError(com.facebook.android.FacebookError e, Object state) {
			// NOT USED
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			// NOT USED
		}
	}
}
