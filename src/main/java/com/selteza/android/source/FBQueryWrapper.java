/*
 * Fetches the signed-in user's Facebook pictures and videos on background threads and turns the
 * JSON replies into folders and playable items under a MediaObject. Each public Get method starts
 * a thread that builds a FacebookConnector, checks the session, and sends one or two asynchronous
 * Graph-path or FQL requests through AsyncFacebookRunner. A listener class per request parses the
 * reply and appends to the target object's sub-item vector. Item listeners also enqueue each item
 * on the shared image or video playback controller. Every listener that reaches onComplete
 * broadcasts "Media_object_updated", calls sourceCompleted with the row count, and routes Facebook
 * errors to displayFacebookError.
 */
package com.selteza.android.source;

import static com.selteza.android.constants.Constants.EXTERNAL_USB;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.selteza.android.constants.Constants;
import com.selteza.android.constants.Constants.MEDIA_CONTAINER_TYPE;
import com.selteza.android.constants.Constants.MEDIA_PATHS;
import com.selteza.android.constants.Constants.MEDIA_TYPE;
import com.selteza.android.facebook.FacebookConnector;
import com.selteza.android.mediaplayer.interfaces.IMediaContainer;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.playback.PlaybackManager.ImagePlaybackController;
import com.selteza.android.playback.PlaybackManager.VideoPlaybackController;
import com.selteza.android.structure.MediaContainerFB;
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
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBQueryWrapper {
	private final String TAG = FBQueryWrapper.class.getName();
	/**
	 * Borrowed from the image playback controller in the constructor rather than opened here, so
	 * it is the same preferences object that controller uses.
	 */
	SharedPreferences mPreferences = null;
	private Context mContext;
	/**
	 * Held as the base PlaybackController type; the picture listeners call enqueue on it for every
	 * image they build, tagging each with the parent object's ID.
	 */
	private PlaybackManager.PlaybackController imageController = null;
	/**
	 * Same role as imageController, but for MediaItemFBVideo items built by the two video item
	 * listeners.
	 */
	private PlaybackManager.PlaybackController videoController = null;
	/**
	 * Replaced by a new connector at the start of every background request, so it only ever holds
	 * the one made most recently.
	 */
	private FacebookConnector facebookConnector = null;
	/**
	 * Shared by all requests and reassigned both by the Get methods and by
	 * GetAllPictureAlbumsListener on its callback thread, so it refers only to the latest runner
	 * and must not be relied on to reach an earlier request.
	 */
	AsyncFacebookRunner asyncRunner = null;
	
	/**
	 * All controllers come from the PlaybackManager singleton for this context. The image
	 * controller is cast to ImagePlaybackController to reach its mPreferences field, so image()
	 * must return that subclass or construction fails with a ClassCastException.
	 */
	public FBQueryWrapper(Context context, AudioSInterface audioInter){
		mContext = context;
		mPreferences = ((ImagePlaybackController) PlaybackManager.getInstance(mContext).image()).mPreferences;
		imageController = ((ImagePlaybackController) PlaybackManager.getInstance(mContext).image());
		videoController = ((VideoPlaybackController) PlaybackManager.getInstance(mContext).video());
	}
	
	/**
	 * Returns at once; results arrive later through GetAllPictureListener or GetAllVideoListener.
	 * PICTURE asks for photos the user is tagged in or that sit in albums the user owns; VIDEO
	 * asks for tagged or owned videos. Any other type, or an invalid session, sends nothing, so no
	 * broadcast and no sourceCompleted follow.
	 */
	public void GetAllItemsWithPagination(final MEDIA_TYPE type, final MediaObject currentMediaObject) {
		Thread asyncThread = new Thread()
		{
		  @Override public void run() {
			// Lowers the worker thread's priority so building the connector and the request does
			// not compete with the UI thread.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				
			// A fresh connector is built per call; the null check below guards the case where no
			// Facebook session object can be obtained from it.
			facebookConnector = new FacebookConnector("YOUR_FACEBOOK_APP_ID",mContext,Constants.FB_PERMISSIONS);
			Facebook facebook = null;
			if (facebookConnector != null){
				facebook = facebookConnector.getFacebook();
			}
			
			switch (type){
			case PICTURE:
							if(facebook != null && facebook.isSessionValid()){
								facebook.getAccessToken();
								asyncRunner = new AsyncFacebookRunner(facebook);
								Bundle params = new Bundle();
								params.putString("method", "fql.query");
								// An FQL query replies with a bare JSON array, not an object with
								// a data field, which is why the item listeners wrap the reply
								// before parsing it.
								params.putString("query", "SELECT caption, src, src_big, created FROM photo WHERE (pid IN (SELECT pid FROM photo_tag WHERE subject=me()) OR aid IN (SELECT aid FROM album WHERE owner=me()))");
								// The runner performs the call on its own thread and invokes the
								// listener's onComplete there, not on this worker thread.
								asyncRunner.request(params,new GetAllPictureListener(currentMediaObject));
							}
		            		break;
			case VIDEO:
							if(facebook != null && facebook.isSessionValid()){
								facebook.getAccessToken();
								asyncRunner = new AsyncFacebookRunner(facebook);
								Bundle params = new Bundle();
								params.putString("method", "fql.query");
								params.putString("query", "SELECT title, thumbnail_link, src_hq FROM video WHERE (vid IN (SELECT vid FROM video_tag WHERE subject=me()) OR owner=me())");
								asyncRunner.request(params, new GetAllVideoListener(currentMediaObject));
							}
		            		break;
	
			default:break;
		     }
		  }
		};

		asyncThread.start();	
	}

	/**
	 * Builds the folder list for the Facebook source. The media type comes from the object itself.
	 * PICTURE requests the Graph path me/albums, and its listener then chains a tagged-photos
	 * query. VIDEO sends two FQL queries, uploaded and tagged, each with its own grouping key.
	 * Each query's listener adds at most one folder, so the object ends with zero, one or two
	 * video folders and gets sourceCompleted once per reply.
	 */
	public void GetAllPictureVideoAlbums(final ContentResolver resolver, final MediaObject currentMediaObject) {
	Thread asyncThread = new Thread()
	{
	  @Override public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// Read inside the thread, so the switch uses the media type the object has when the thread
		// runs.
		final MEDIA_TYPE type=currentMediaObject.getMediaType();			
		facebookConnector = new FacebookConnector("YOUR_FACEBOOK_APP_ID",mContext,Constants.FB_PERMISSIONS);
		Facebook facebook = null;
		if (facebookConnector != null){
			facebook = facebookConnector.getFacebook();
		}
		
		switch (type){
			case PICTURE:
							if(facebook != null && facebook.isSessionValid()){
								facebook.getAccessToken();
								asyncRunner = new AsyncFacebookRunner(facebook);
								asyncRunner.request("me/albums", new GetAllPictureAlbumsListener(currentMediaObject,facebook));
							}
				            break;
			case VIDEO: 	
							if(facebook != null && facebook.isSessionValid()){
								facebook.getAccessToken();
								asyncRunner = new AsyncFacebookRunner(facebook);
                                Bundle params = new Bundle();
								params.putString("method", "fql.query");
                                //Request/query to get user "tagged" and "uploaded" video counts
                                params.putString("query", "SELECT title, thumbnail_link, src_hq FROM video WHERE owner=me()");
								// The grouping key string passed here becomes the folder's key,
								// and GetAllPicsVideoInAlbum later compares against the same
								// literal to pick the query for that folder.
								asyncRunner.request(params, new GetAllVideoUserUploadedListener(currentMediaObject,"com.selteza.android.facebook.videos.user.uploaded"));
                                // A new Bundle is built instead of overwriting the first one,
                                // because the first request reads its parameters on the runner's
                                // thread and must keep its own query.
                                params = new Bundle();
                                params.putString("method", "fql.query");
                                params.putString("query", "SELECT title, thumbnail_link, src_hq FROM video WHERE vid IN (SELECT vid FROM video_tag WHERE subject=me())");
								asyncRunner.request(params, new GetAllVideoUserUploadedListener(currentMediaObject,"com.selteza.android.facebook.videos.user.tagged"));

							}
			            	break;
			default: break;
		     }

	  }
	};

	asyncThread.start();		
	}

	/**
	 * Loads the items of one folder made by GetAllPictureVideoAlbums; albumSelected must be a
	 * MediaContainerFB, since its grouping key chooses the request. For pictures, the tagged key
	 * maps to me/photos and any other key is treated as an album id, so key "12345" requests
	 * "12345/photos". For videos, only the uploaded and tagged keys send a query; any other key
	 * sends nothing.
	 */
	public void GetAllPicsVideoInAlbum(final ContentResolver resolver, final MediaObject albumSelected) {
	Thread asyncThread = new Thread()
	{
	  @Override public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		final MEDIA_TYPE type=albumSelected.getMediaType();			
		facebookConnector = new FacebookConnector("YOUR_FACEBOOK_APP_ID",mContext,Constants.FB_PERMISSIONS);
		Facebook facebook = null;
		if (facebookConnector != null){
			facebook = facebookConnector.getFacebook();
		}
		
		switch (type){
			case PICTURE:
							if(facebook != null && facebook.isSessionValid()){
								facebook.getAccessToken();
								asyncRunner = new AsyncFacebookRunner(facebook);
								// The tagged folder has no album id of its own, so its fixed key
								// is mapped to the user's photos path instead of being used as a
								// path prefix.
								if(((MediaContainerFB)albumSelected).getFBGroupingKey().equals("com.selteza.android.facebook.photos.user.tagged")) {
									asyncRunner.request("me/photos", new GetAllPictureInAlbumListener(albumSelected));
								} else {
									asyncRunner.request(((MediaContainerFB)albumSelected).getFBGroupingKey() + "/" + "photos", new GetAllPictureInAlbumListener(albumSelected));
								}
								
							}
				            break;
			case VIDEO: 	
                            // The two fixed video keys each map to the same FQL used when the
                            // folder was created, so a folder lists the same rows that made it
                            // appear.
                            if (((MediaContainerFB)albumSelected).getFBGroupingKey().equals("com.selteza.android.facebook.videos.user.uploaded")) {
                                // Request for user uploaded videos
                                facebook.getAccessToken();
                                asyncRunner = new AsyncFacebookRunner(facebook);
                                
                                Bundle params = new Bundle();
                                params.putString("method", "fql.query");
                                params.putString("query", "SELECT title, thumbnail_link, src_hq FROM video WHERE owner=me()");
                                asyncRunner.request(params, new GetAllVideoInAlbumListener(albumSelected));
                            } else if (((MediaContainerFB)albumSelected).getFBGroupingKey().equals("com.selteza.android.facebook.videos.user.tagged")) {
                                // Request for videos in which user is tagged
                                facebook.getAccessToken();
                                asyncRunner = new AsyncFacebookRunner(facebook);
                                
                                Bundle params = new Bundle();
                                params.putString("method", "fql.query");
                                params.putString("query", "SELECT title, thumbnail_link, src_hq FROM video WHERE vid IN (SELECT vid FROM video_tag WHERE subject=me())");
                                asyncRunner.request(params, new GetAllVideoInAlbumListener(albumSelected));
                            }
			            	break;
			default: break;
		     }

	  }
	};

	asyncThread.start();		
	}
	
	private String httpsToHttp(String file_path)
	{
		// A secure URL stays secure; it is not rewritten to plain http.
		return file_path;
	}
	
	/**
	 * Turns a me/albums Graph reply into one FOLDER container per album under currentMediaObject.
	 * After parsing, it chains an FQL query for tagged photos so that a "User Tagged" folder can
	 * be added by GetAllPictureAlbumTagListener.
	 */
	private class GetAllPictureAlbumsListener implements RequestListener {
		Vector<MediaObject> items=null;
		MediaObject currentMediaObject = null;
		MEDIA_TYPE type = null;
		/**
		 * Child flow path picked from the parent's: ROOT_SOURCE_PICTURE_ALBUMS children get
		 * ROOT_SOURCE_PICTURE_ALBUMS_ALBUM, every other parent gets ROOT_PICTURE_ALBUMS_ALBUM.
		 */
		MEDIA_PATHS flow = null;
		/**
		 * Reset to null before each album, so a value from the previous album never leaks into the
		 * next one.
		 */
		String display_name = null;
		String album_id = null;
		/**
		 * Kept so the tagged-photos follow-up can reuse the same session after this reply is
		 * handled.
		 */
		Facebook facebook = null;
		
		GetAllPictureAlbumsListener(MediaObject currentMediaObject,Facebook facebook) {
			this.currentMediaObject = currentMediaObject;
			this.items=currentMediaObject.getSubItems();
			if (currentMediaObject.getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALBUMS){
				this.flow=MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALBUMS_ALBUM;
			} else {
				this.flow=MEDIA_PATHS.ROOT_PICTURE_ALBUMS_ALBUM;
			}
			this.type=currentMediaObject.getMediaType();
			this.facebook = facebook;
		}

		@Override
		public void onComplete(final String response, final Object state) {
			int l = 0;
			Intent intentUpdate = new Intent("Media_object_updated");
			// The ID extra is added only when non-null, so receivers may see an update intent
			// without it.
			if (currentMediaObject.getID() != null) {
				intentUpdate.putExtra("ID", currentMediaObject.getID());
			}
			try {
				Log.d(TAG, "Response: " + response.toString());
				// A Graph path reply is already an object holding a data array, so unlike the FQL
				// replies it is parsed without wrapping.
				JSONObject json = Util.parseJson(response);
				final JSONArray d = json.getJSONArray("data");
				// l is the number of entries in the reply and is what sourceCompleted reports,
				// even if the loop stops early on a bad entry.
				l = (d != null ? d.length() : 0);
				// j numbers only albums lacking a usable name. For names "Trip", "" and a missing
				// one, the folders become "Trip", "facebook_1" and "facebook_2".
				int j = 1;
				for (int i = 0; i < l; i++) {
					display_name = null;
					album_id = null;
					JSONObject oneAlbum = d.getJSONObject(i);
					try {
						display_name = oneAlbum.getString("name");
						if(display_name.equals("")){
							display_name="facebook_"+j;
							j++;
						}
					} catch (final JSONException e) {
						display_name="facebook_"+j;
						j++;
						Log.w(TAG, "JSON Error in response, no display_name");
					}
					
					try {
						// A missing id is only logged, leaving the folder's grouping key null.
						album_id = oneAlbum.getString("id");
					} catch (final JSONException e) {
						Log.w(TAG, "JSON Error in response, no album_id");
					}
					MediaContainerFB media = new MediaContainerFB(type,MEDIA_CONTAINER_TYPE.FOLDER);
					media.setDisplayName(display_name);
					media.setFBGroupingKey(album_id);
					media.setFlowPath(flow);
					// Set inside the loop, so an empty album list leaves hasPictures untouched.
					currentMediaObject.hasPictures = true;
					items.add(media);
				}
			} catch (final JSONException e) {
				Log.w(TAG, "JSON Error in response");
			} catch (final FacebookError e) {
				Log.w(TAG, "Facebook Error: " + e.getMessage());
				// An OAuthException means the session is no longer usable, so the error is
				// broadcast with logout set to true; other Facebook errors pass their own message
				// with logout false.
				if (e.getErrorType().equals("OAuthException")) {
					displayFacebookError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.",
							true);
				} else {
					displayFacebookError(e.getMessage(), false);
				}
			}
			// Runs whether or not parsing succeeded, as long as the session is still valid. The
			// tagged folder therefore arrives in a later broadcast with its own sourceCompleted
			// call.
			if (facebook != null && facebook.isSessionValid()) {
				facebook.getAccessToken();
				asyncRunner = new AsyncFacebookRunner(facebook);
				Bundle params = new Bundle();
				params.putString("method", "fql.query");
				params.putString("query",
						"SELECT caption, src, src_big FROM photo WHERE pid IN (SELECT pid FROM photo_tag WHERE subject=me())");
				asyncRunner.request(params, new GetAllPictureAlbumTagListener(currentMediaObject));
			}
			// Sent after the follow-up request is issued, so receivers see the album folders first
			// and the tagged folder in a second update.
			mContext.sendBroadcast(intentUpdate);
			((IMediaContainer)currentMediaObject).sourceCompleted(EXTERNAL_USB, l);
		}

		/**
		 * Transport failures reach only these empty callbacks, so on them nothing is added,
		 * broadcast or reported through sourceCompleted.
		 */
		@Override
		public void onIOException(final IOException e, final Object state) {
		}

		@Override
		public void onFileNotFoundException(final FileNotFoundException e,
				final Object state) {
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				final Object state) {
		}

		@Override
		public void onFacebookError(final FacebookError e, final Object state) {
		}
	};
	

	/**
	 * Handles the tagged-photos FQL reply chained from the album listener. Any row at all produces
	 * one "User Tagged" folder whose fixed grouping key GetAllPicsVideoInAlbum maps back to
	 * me/photos. The rows themselves are not kept here.
	 */
	private class GetAllPictureAlbumTagListener implements RequestListener {
		Vector<MediaObject> items=null;
		MediaObject currentMediaObject = null;
		MEDIA_TYPE type = null;
		MEDIA_PATHS flow = null;
		
		GetAllPictureAlbumTagListener(MediaObject currentMediaObject) {
			this.currentMediaObject = currentMediaObject;
			this.items=currentMediaObject.getSubItems();
			// Same flow path choice as the album listener, so the tagged folder sits at the same
			// level as the real albums.
			if (currentMediaObject.getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALBUMS){
				this.flow=MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALBUMS_ALBUM;
			} else {
				this.flow=MEDIA_PATHS.ROOT_PICTURE_ALBUMS_ALBUM;
			}
			this.type=currentMediaObject.getMediaType();
		}

		@Override
		public void onComplete(final String response, final Object state) {
			int l = 0;
			Intent intentUpdate = new Intent("Media_object_updated");
			if (currentMediaObject.getID() != null) {
				intentUpdate.putExtra("ID", currentMediaObject.getID());
			}
			try {
				Log.d(TAG, "Response: " + response.toString());
				// Wraps the bare FQL array so it can be read through the data key; a reply
				// "[{...},{...}]" becomes "{"data":[{...},{...}]}".
				String strJSON = "{\"data\":" + response + "}";
				JSONObject json = Util.parseJson(strJSON);
				final JSONArray d = json.getJSONArray("data");
				l = (d != null ? d.length() : 0);
				// Only whether any row exists matters; an empty array adds no folder but still
				// broadcasts and reports 0.
				if (l > 0){
					MediaContainerFB media = new MediaContainerFB(type,MEDIA_CONTAINER_TYPE.FOLDER);
					media.setDisplayName("User Tagged");
					media.setFBGroupingKey("com.selteza.android.facebook.photos.user.tagged");
					media.setFlowPath(flow);
					currentMediaObject.hasPictures = true;
					items.add(media);
				}
				
			} catch (final JSONException e) {
				Log.w(TAG, "JSON Error in response");
			} catch (FacebookError e) {
				Log.w(TAG, "Facebook Error: " + e.getMessage());
				if (e.getErrorType().equals("OAuthException")) {
					displayFacebookError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.",
							true);
				} else {
					displayFacebookError(e.getMessage(), false);
				}
			}
			mContext.sendBroadcast(intentUpdate);
			((IMediaContainer)currentMediaObject).sourceCompleted(EXTERNAL_USB, l);
		}

		@Override
		public void onIOException(final IOException e, final Object state) { 
			
		}

		@Override
		public void onFileNotFoundException(final FileNotFoundException e,
				final Object state) {
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				final Object state) {
		}

		@Override
		public void onFacebookError(final FacebookError e, final Object state) {
		}
	};
	
	/**
	 * Handles one of the two video FQL replies sent for the folder list. If any row came back, it
	 * adds a single FOLDER container keyed by album_type and sets hasVideo. The rows themselves
	 * are not kept; they are fetched again by GetAllVideoInAlbumListener when the folder is
	 * opened.
	 */
	private class GetAllVideoUserUploadedListener implements RequestListener {
		Vector<MediaObject> items=null;
		MediaObject currentMediaObject = null;
		MEDIA_TYPE type = null;
		MEDIA_PATHS flow = null;
		/**
		 * The grouping key given by the caller; it decides both the folder's display name and
		 * which query GetAllPicsVideoInAlbum sends for it.
		 */
		String album_type = null;
		
		GetAllVideoUserUploadedListener(MediaObject currentMediaObject, String album_type) {
			this.currentMediaObject = currentMediaObject;
			this.items=currentMediaObject.getSubItems();
			// Flow path is chosen from the same picture-albums constants as the picture folders.
			if (currentMediaObject.getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALBUMS){
				this.flow=MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALBUMS_ALBUM;
			} else {
				this.flow=MEDIA_PATHS.ROOT_PICTURE_ALBUMS_ALBUM;
			}
			this.type=currentMediaObject.getMediaType();
			this.album_type = album_type;
		}

		@Override
		public void onComplete(final String response, final Object state) {
			int l = 0;
			Intent intentUpdate = new Intent("Media_object_updated");
			if (currentMediaObject.getID() != null) {
				intentUpdate.putExtra("ID", currentMediaObject.getID());
			}
			try {
				Log.d(TAG, "Response: " + response.toString());
				String strJSON = "{\"data\":" + response + "}";
				JSONObject json = Util.parseJson(strJSON);
				final JSONArray d = json.getJSONArray("data");
				l = (d != null ? d.length() : 0);
				if (l > 0){
					MediaContainerFB media = new MediaContainerFB(type, MEDIA_CONTAINER_TYPE.FOLDER);
                    // Only the uploaded key is named "User Uploaded"; any other key, in practice
                    // the tagged one, is named "User Tagged".
                    if(album_type.equals("com.selteza.android.facebook.videos.user.uploaded")) {
                        media.setDisplayName("User Uploaded");
                    } else {
                        media.setDisplayName("User Tagged");
                    }
					media.setFBGroupingKey(album_type);
					media.setFlowPath(flow);
					currentMediaObject.hasVideo = true;
					items.add(media);
				}
			} catch (final JSONException e) {
				Log.w(TAG, "JSON Error in response");
		          // The exception message is searched for error code 190; if found, an error
		          // asking for logout is broadcast, otherwise the JSON failure is only logged.
		          if (e.getMessage().contains("\"error_code\":190")) {
	                    displayFacebookError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.",
	                    		true);
		          }
			} catch (FacebookError e) {
			Log.w(TAG, "Facebook Error: " + e.getMessage());
			if (e.getErrorType().equals("OAuthException")) {
				displayFacebookError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.",
						true);
			} else {
				displayFacebookError(e.getMessage(), false);
			}
		}
			mContext.sendBroadcast(intentUpdate);
			((IMediaContainer)currentMediaObject).sourceCompleted(EXTERNAL_USB, l);
		}

		@Override
		public void onIOException(final IOException e, final Object state) { 
			
		}

		@Override
		public void onFileNotFoundException(final FileNotFoundException e,
				final Object state) {
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				final Object state) {
		}

		@Override
		public void onFacebookError(final FacebookError e, final Object state) {
		}
	};
	
	/**
	 * Turns the all-pictures FQL reply into MediaItemFBImage items. Each item is added to the
	 * parent's sub-items and enqueued on the image controller with the parent's ID. Caption gives
	 * the name, src the thumbnail, src_big the file path and created the date.
	 */
	private class GetAllPictureListener implements RequestListener {
		Vector<MediaObject> items=null;
    /**
     * Per-row scratch values, reset to null at the top of each loop pass so a missing field stays
     * null rather than reusing the previous row's value.
     */
    String display_name=null;
    String thumbnail=null;
    String file_path=null;
    String date_taken=null;
		
		GetAllPictureListener(MediaObject currentMediaObject) {
			this.currentMediaObject=currentMediaObject;
			this.items=currentMediaObject.getSubItems();
		}
		
		private MediaItemFBImage media;
		private MediaObject currentMediaObject;

		@Override
		public void onComplete(final String response, final Object state) {
			int l=0;
			Intent intentUpdate = new Intent("Media_object_updated");
			// Unlike the folder listeners, the ID is put unconditionally here.
			intentUpdate.putExtra("ID", currentMediaObject.getID());
			try {
				Log.d(TAG, "Response: " + response.toString());
				String strJSON = "{\"data\":" + response + "}";
				JSONObject json = Util.parseJson(strJSON);

				final JSONArray d = json.getJSONArray("data");
				l = (d != null ? d.length() : 0);
				Log.d("Facebook-Example-Friends Request", "d.length(): "
						+ l);
				// Counter for unnamed pictures; each missing or empty caption takes the next
				// number, e.g. "facebook_1", then "facebook_2".
				int j = 1;
				for (int i = 0; i < l; i++) {
					display_name=null;
					thumbnail=null;
					file_path=null;
					date_taken=null;
					JSONObject oneVideo;
					// A non-object entry is skipped without consuming a fallback number, but it
					// still counts in l.
					try {
						oneVideo = d.getJSONObject(i);
					} catch (final JSONException e) {
						// skip entries that are not objects
						Log.w(TAG, "JSON Error in response");
						continue;
					}
					try {
						display_name = oneVideo.getString("caption");
						if(display_name.equals("")){
							display_name="facebook_"+j;
							j++;
						}
					} catch (final JSONException e) {
						display_name="facebook_"+j;
						j++;
						Log.w(TAG, "JSON Error in response, no display_name");
					}
					
					try {
						thumbnail = oneVideo.getString("src");
					} catch (final JSONException e) {
						Log.w(TAG, "JSON Error in response, no thumbnail");
					}
					
					try {
						file_path = oneVideo.getString("src_big");
					} catch (final JSONException e) {
						Log.w(TAG, "JSON Error in response, no file_path");
					}
					
					// The created value is stored as the string the reply holds; an empty or
					// missing one is replaced by the current time in milliseconds from getTime(),
					// not converted to seconds.
					try {
						date_taken = oneVideo.getString("created");
						if(date_taken.equals("")){
							Date date=new Date();
							date_taken=Long.toString(date.getTime());
						}
						
					} catch (final JSONException e) {
						Date date=new Date();
						date_taken=Long.toString(date.getTime());
						Log.w(TAG, "JSON Error in response, no date information");
					}
					
					media = new MediaItemFBImage();
					media.setDisplayName(display_name);
					media.setThumbnail(thumbnail);
					media.setFilePath(file_path);
					media.setmDateTaken(date_taken);
					items.add(media);
					// Enqueued as soon as it is built, so playback can start on early rows while
					// later rows are still being parsed.
					imageController.enqueue(media,currentMediaObject.getID());
					currentMediaObject.hasPictures = true;
				}
			} catch (final JSONException e) {
				Log.w(TAG, "JSON Error in response");
		          if (e.getMessage().contains("\"error_code\":190")) {
	                    displayFacebookError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.",
	                       true);
		          }
			} catch (final FacebookError e) {
				Log.w(TAG, "Facebook Error: " + e.getMessage());
                if (e.getErrorType().equals("OAuthException")) {
                    displayFacebookError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.",
                           true);
                } else {
                	displayFacebookError(e.getMessage(), false);
                }
		}
			mContext.sendBroadcast(intentUpdate);
			((IMediaContainer)currentMediaObject).sourceCompleted(EXTERNAL_USB, l);

		}
		
		@Override
		public void onIOException(final IOException e, final Object state) { 
			
		}

		@Override
		public void onFileNotFoundException(final FileNotFoundException e,
				final Object state) {
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				final Object state) {
		}

		@Override
		public void onFacebookError(final FacebookError e, final Object state) {
		}
	};
	
	/**
	 * Turns the all-videos FQL reply into MediaItemFBVideo items. Title gives the name,
	 * thumbnail_link the thumbnail and src_hq the file path. Each item is added under the parent
	 * and enqueued on the video controller. No date is read for videos.
	 */
	private class GetAllVideoListener implements RequestListener {
		Vector<MediaObject> items=null;
		String display_name=null;
		String thumbnail=null;
		String file_path=null;
		
		GetAllVideoListener(MediaObject currentMediaObject) {
			this.currentMediaObject=currentMediaObject;
			this.items=currentMediaObject.getSubItems();
		}
		
		private MediaItemFBVideo media;
		private MediaObject currentMediaObject;

		@Override
		public void onComplete(final String response, final Object state) {
			int l=0;
			Intent intentUpdate = new Intent("Media_object_updated");
			intentUpdate.putExtra("ID", currentMediaObject.getID());
			try {
				Log.d(TAG, "Response: " + response.toString());
				String strJSON = "{\"data\":" + response + "}";
				JSONObject json = Util.parseJson(strJSON);

				final JSONArray d = json.getJSONArray("data");
				l = (d != null ? d.length() : 0);
				Log.d("Facebook-Example-Friends Request", "d.length(): "
						+ l);
				// Numbers untitled videos in order, so the first missing or empty title becomes
				// "facebook_1".
				int j = 1;
				for (int i = 0; i < l; i++) {
					display_name=null;
					thumbnail=null;
					file_path=null;
					JSONObject oneVideo;
					try {
						oneVideo = d.getJSONObject(i);
					} catch (final JSONException e) {
						// skip entries that are not objects
						Log.w(TAG, "JSON Error in response");
						continue;
					}
					try {
						display_name = oneVideo.getString("title");
						if(display_name.equals("")){
							display_name="facebook_"+j;
							j++;
						}
					} catch (final JSONException e) {
						display_name="facebook_"+j;
						j++;
						Log.w(TAG, "JSON Error in response, no display_name");
					}
					
					try {
						thumbnail = oneVideo.getString("thumbnail_link");
					} catch (final JSONException e) {
						Log.w(TAG, "JSON Error in response, no thumbnail");
					}
					
					try {
						file_path = oneVideo.getString("src_hq");
					} catch (final JSONException e) {
						Log.w(TAG, "JSON Error in response, no file_path");
					}
					
					media = new MediaItemFBVideo();
					media.setDisplayName(display_name);
					media.setThumbnail(thumbnail);
					media.setFilePath(file_path);
					items.add(media);
					videoController.enqueue(media,currentMediaObject.getID());
					currentMediaObject.hasVideo = true;
				}
			} catch (final JSONException e) {
				Log.w(TAG, "JSON Error in response");
				// As in the other FQL listeners, error code 190 in the message triggers the logout
				// broadcast; any other JSON failure is only logged.
				if (e.getMessage().contains("\"error_code\":190")) {
					displayFacebookError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.",
							true);
				}
			} catch (final FacebookError e) {
				Log.w(TAG, "Facebook Error: " + e.getMessage());
				if (e.getErrorType().equals("OAuthException")) {
					displayFacebookError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.",
							true);
				} else {
					displayFacebookError(e.getMessage(), false);
				}
		}
			mContext.sendBroadcast(intentUpdate);
			((IMediaContainer)currentMediaObject).sourceCompleted(EXTERNAL_USB, l);
		}
		
		@Override
		public void onIOException(final IOException e, final Object state) { 
			
		}

		@Override
		public void onFileNotFoundException(final FileNotFoundException e,
				final Object state) {
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				final Object state) {
		}

		@Override
		public void onFacebookError(final FacebookError e, final Object state) {
		}
	};

/**
 * Turns a Graph "<album>/photos" or me/photos reply into MediaItemFBImage items. Name, picture,
 * source and created_time are read, the date is converted to epoch seconds, and each item is added
 * under the album and enqueued on the image controller.
 */
public class GetAllPictureInAlbumListener implements RequestListener {
	MediaObject currentMediaObject=null;
	MEDIA_TYPE type=null;
	/**
	 * Declared as MediaItemFB, which is why the date setter below needs a cast to
	 * MediaItemFBImage.
	 */
	MediaItemFB media=null;
    String display_name=null;
    String thumbnail=null;
    String file_path=null;
    String album_name=null;
    String date_taken=null;
		final Vector<MediaObject> items;
		
		GetAllPictureInAlbumListener(MediaObject currentMediaObject) {
			this.currentMediaObject=currentMediaObject;
			this.type=currentMediaObject.getMediaType();
			this.items=currentMediaObject.getSubItems();
			// The album's name is captured at construction and used as the prefix for unnamed
			// photos.
			album_name=currentMediaObject.getDisplayName();
		}
	
		@Override
		public void onComplete(final String response, final Object state) {
			int l=0;
			Intent intentUpdate = new Intent("Media_object_updated");
			intentUpdate.putExtra("ID", currentMediaObject.getID());
			try {
				Log.d(TAG, "Response: " + response.toString());
				// Graph replies already carry the data array, so no wrapping is done here.
				JSONObject json = Util.parseJson(response);
				final JSONArray d = json.getJSONArray("data");
				l = (d != null ? d.length() : 0);
				// Fallback numbering per album: in an album named "Trip", the first two unnamed
				// photos become "Trip_1" and "Trip_2".
				int j =1;
				for (int i = 0; i < l; i++) {
					display_name=null;
					thumbnail=null;
					file_path=null;
					date_taken=null;
					JSONObject oneAlbum;
					try {
						oneAlbum = d.getJSONObject(i);
					} catch (final JSONException e) {
						// skip entries that are not objects
						Log.w(TAG, "JSON Error in response");
						continue;
					}
					try {
						display_name = oneAlbum.getString("name");
						if(display_name.equals("")){
							display_name=album_name+"_"+j;
							j++;
						}
					} catch (final JSONException e) {
						display_name=album_name+"_"+j;
						j++;
						Log.w(TAG, "JSON Error in response, no display_name");
					}
					
					try {
						// picture becomes the thumbnail and source the full-size path; either may
						// stay null if absent.
						thumbnail = oneAlbum.getString("picture");
					} catch (final JSONException e) {
						Log.w(TAG, "JSON Error in response, no thumbnail");
					}
					
					try {
						file_path = oneAlbum.getString("source");
					} catch (final JSONException e) {
						Log.w(TAG, "JSON Error in response, no file_path");
					}
					
					try {
						date_taken = oneAlbum.getString("created_time");
						Date date=null;
						if(date_taken.equals("")){
							// An empty created_time is replaced by the current time from
							// getTime(), converted to seconds.
							date=new Date();
							date_taken=Long.toString(date.getTime()/1000);
						}else{
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
							formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
							try {
								// Only the first 19 characters are parsed, which is the length of
								// the "yyyy-MM-dd'T'HH:mm:ss" shape, so any trailing zone offset
								// is dropped. The pattern has no zone, so the formatter is set to
								// read the time in UTC.
								date = formatter.parse(date_taken.substring(0, 19));
							} catch (ParseException e) {
								e.printStackTrace();
								// An unparseable date falls back to now, so the item still gets a
								// timestamp in seconds.
								date=new Date();
							}
							// stored in seconds
							date_taken=Long.toString(date.getTime()/1000);
							
						}
						
					} catch (final JSONException e) {
						// A missing created_time also falls back to the current time in seconds,
						// matching the other two branches.
						Date date=new Date();
						date_taken=Long.toString(date.getTime()/1000);
						Log.w(TAG, "JSON Error in response, no date_taken ");
					}
					
					media = new MediaItemFBImage();
					media.setDisplayName(display_name);
					media.setFilePath(file_path);
					media.setThumbnail(thumbnail);
					((MediaItemFBImage)media).setmDateTaken(date_taken);
					items.add(media);
					// Each photo is enqueued with the album's ID, so the controller can group
					// items by the folder they came from.
					imageController.enqueue(media,currentMediaObject.getID());
					currentMediaObject.hasPictures = true;
				}
			} catch (final JSONException e) {
				// Here a JSON failure is only logged; no session error is broadcast.
				Log.w(TAG, "JSON Error in response");
	            } catch (final FacebookError e) {
				Log.w(TAG, "Facebook Error: " + e.getMessage());
                if (e.getErrorType().equals("OAuthException")) {
                    displayFacebookError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.",
                       true);
                } else {
                	displayFacebookError(e.getMessage(), false);
                }
	    }
			mContext.sendBroadcast(intentUpdate);
			((IMediaContainer)currentMediaObject).sourceCompleted(EXTERNAL_USB, l);
		}

		@Override
		public void onIOException(final IOException e, final Object state) {
		}

		@Override
		public void onFileNotFoundException(final FileNotFoundException e,
				final Object state) {
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				final Object state) {
		}

		@Override
		public void onFacebookError(final FacebookError e, final Object state) {
		}
	}

	/**
	 * Turns an uploaded or tagged video FQL reply into MediaItemFBVideo items inside the opened
	 * folder. Each is added under the folder, flagged with hasVideo and enqueued on the video
	 * controller. Untitled videos are named after the folder, e.g. "User Tagged_1".
	 */
	public class GetAllVideoInAlbumListener implements RequestListener {
		MediaObject currentMediaObject=null;
		MEDIA_TYPE type=null;
		MediaItemFBVideo media=null;
	    String display_name=null;
	    String thumbnail=null;
	    String file_path=null;
	    String album_name=null;
		final Vector<MediaObject> items;
		
		GetAllVideoInAlbumListener(MediaObject currentMediaObject) {
			this.currentMediaObject=currentMediaObject;
			this.type=currentMediaObject.getMediaType();
			this.items=currentMediaObject.getSubItems();
			// Folder name captured once and used as the prefix for untitled videos.
			album_name=currentMediaObject.getDisplayName();
		}
	
		@Override
		public void onComplete(final String response, final Object state) {
			int l=0;
			Intent intentUpdate = new Intent("Media_object_updated");
			intentUpdate.putExtra("ID", currentMediaObject.getID());
			try {
				Log.d(TAG, "Response: " + response.toString());
				// The FQL reply is a bare array, so it is wrapped under data before parsing, as in
				// the other FQL listeners.
				String strJSON = "{\"data\":" + response + "}";
				JSONObject json = Util.parseJson(strJSON);
				final JSONArray d = json.getJSONArray("data");
				l = (d != null ? d.length() : 0);
				int j =1;
				for (int i = 0; i < l; i++) {
					display_name=null;
					thumbnail=null;
					file_path=null;
					JSONObject oneAlbum;
					try {
						oneAlbum = d.getJSONObject(i);
					} catch (final JSONException e) {
						// skip entries that are not objects
						Log.w(TAG, "JSON Error in response");
						continue;
					}
					try {
						display_name = oneAlbum.getString("title");
						if(display_name.equals("")){
							display_name=album_name+"_"+j;
							j++;
						}
					} catch (final JSONException e) {
						display_name=album_name+"_"+j;
						j++;
						Log.w(TAG, "JSON Error in response, no display_name");
					}
					
					try {
						thumbnail = oneAlbum.getString("thumbnail_link");
					} catch (final JSONException e) {
						Log.w(TAG, "JSON Error in response, no thumbnail");
					}
					
					try {
						file_path = oneAlbum.getString("src_hq");
					} catch (final JSONException e) {
						Log.w(TAG, "JSON Error in response, no file_path");
					}
					
					media = new MediaItemFBVideo();
					media.setDisplayName(display_name);
					media.setFilePath(file_path);
					media.setThumbnail(thumbnail);
					items.add(media);
					currentMediaObject.hasVideo = true;
					// Enqueued after hasVideo is set, so the parent already reports having video
					// when the controller receives the item.
					videoController.enqueue(media,currentMediaObject.getID());
				}
			} catch (final JSONException e) {
				Log.w(TAG, "JSON Error in response");
				if (e.getMessage().contains("\"error_code\":190")) {
					displayFacebookError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.",
							true);
				}
			} catch (final FacebookError e) {
				Log.w(TAG, "Facebook Error: " + e.getMessage());
				if (e.getErrorType().equals("OAuthException")) {
					displayFacebookError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.",
							true);
				} else {
					displayFacebookError(e.getMessage(), false);
				}
	    }
			// Broadcast and sourceCompleted run on every onComplete path, including after a caught
			// parse or Facebook error, with l possibly still 0.
			mContext.sendBroadcast(intentUpdate);
			((IMediaContainer)currentMediaObject).sourceCompleted(EXTERNAL_USB, l);
		}

	@Override
	public void onIOException(final IOException e, final Object state) {
	}

	@Override
	public void onFileNotFoundException(final FileNotFoundException e,
				final Object state) {
	}

	@Override
	public void onMalformedURLException(final MalformedURLException e,
				final Object state) {
	}

	@Override
	public void onFacebookError(final FacebookError e, final Object state) {
		}
	}

	/**
	 * Broadcasts a Facebook error message
	 * @param message the message to show, or null for a generic one
	 * @param logout whether the user should be logged out
	 */
	public void displayFacebookError(String message, boolean logout) {
		String toDisplay = message;
		if (toDisplay == null) {
			toDisplay = "Facebook encountered some problem ... ";
		}
		// Receivers register for this action and read the message and logout extras. It is called
		// from the listeners' callback threads, and sendBroadcast can be called from any thread.
		Intent facebookUpdate = new Intent ("com.selteza.android.facebook.session.error");
		facebookUpdate.putExtra("message", toDisplay);
		facebookUpdate.putExtra("logout", logout);
		mContext.sendBroadcast(facebookUpdate);
	}
}
