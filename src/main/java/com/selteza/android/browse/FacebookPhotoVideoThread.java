/*
 * Requests the contents of one Facebook photo or video category on a background thread, choosing
 * the request by the account name of the FacebookFolderSource. It stores the connector and a new
 * AsyncFacebookRunner on the owning FacebookManager, and the results arrive in that manager's
 * PhotoListCallback or VideoListCallback. No request is sent without a valid session.
 */
package com.selteza.android.browse;

import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.selteza.android.facebook.FacebookConnector;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.structure.FacebookFolderSource;
import com.selteza.android.structure.MediaObject;

/**
 * Loads the contents of one category chosen earlier, identified by the account name of a
 * FacebookFolderSource.
 */
final class FacebookPhotoVideoThread extends Thread {
		
	final FacebookManager owner;
	final MediaObject media;
	
	FacebookPhotoVideoThread(FacebookManager owner, MediaObject media) {
		super();
		this.owner = owner;
		this.media = media;
	}
	
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
	
		// The media object must be a FacebookFolderSource for either branch, or the cast throws.
		MediaType mediaType = media.getMediaType();
		// Overwrites the manager's shared connector field, as the other Facebook threads also do.
		owner.library = FacebookConnector.getInstance();
		Facebook session = null;
		Bundle params;
		
		// Retrieve the Facebook session
		if (owner.library != null) {
			session = owner.library.getSession();
		}
		
		switch(mediaType) {
			
			case PICTURE: {
				if (session != null && session.isSessionValid()) {
					session.getAccessToken();
								
					// Retrieve tagged photos or the photos of an album
					owner.session = new AsyncFacebookRunner(session);

					// The tagged-photos key maps to me/photos. Any other account name is used as a
					// Graph path prefix, so a name 123 requests 123/photos.
					if (((FacebookFolderSource) media).getAccountName().equals("com.selteza.android.facebook.photos.user.tagged")) {
						owner.session.request(
								"me/photos",
								owner.new PhotoListCallback(media));
					} else {	
						owner.session.request(
								((FacebookFolderSource) media).getAccountName() + "/photos",
								owner.new PhotoListCallback(media));
					}
				}
				break;
			}
			
			case VIDEO: {
				// Only the two video keys used by FacebookAlbumThread are handled; any other
				// account name requests nothing. These queries also select created_time, which the
				// category listing does not.
				if (session != null && session.isSessionValid() && ((FacebookFolderSource) media).getAccountName().equals("com.selteza.android.facebook.videos.user.uploaded")) {
					session.getAccessToken();
					
					// Retrieve uploaded videos
					owner.session = new AsyncFacebookRunner(session);
					params = new Bundle();
					params.putString("method", "fql.query");
					params.putString(
							"query",
							"SELECT title, thumbnail_link, src_hq, created_time FROM video" +
							" WHERE owner=me()");
					// Uploaded videos are those the user owns.
					owner.session.request(
							params,
							owner.new VideoListCallback(media));
				} else if (session != null && session.isSessionValid() && ((FacebookFolderSource) media).getAccountName().equals("com.selteza.android.facebook.videos.user.tagged")) {
					session.getAccessToken();
					
					// Retrieve tagged videos
					owner.session = new AsyncFacebookRunner(session);
					params = new Bundle();
					params.putString("method", "fql.query");
					params.putString(
							"query",
							"SELECT title, thumbnail_link, src_hq, created_time FROM video" +
							" WHERE vid IN (SELECT vid FROM video_tag WHERE subject=me())");
					// Tagged videos are found through the video_tag table; both branches deliver
					// their results to VideoListCallback.
					owner.session.request(
							params,
							owner.new VideoListCallback(media));
				}
				break;
			}
		}
	}
}
