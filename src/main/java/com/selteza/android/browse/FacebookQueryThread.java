/*
 * Runs one FQL query over all of the user's photos or all of the user's videos at once, on a
 * background thread. Unlike the other Facebook threads, the media type is passed in rather than
 * read from the media object, so it alone picks the query. It stores the connector and a new
 * AsyncFacebookRunner on the owning FacebookManager, and the results go to FqlPhotoCallback or
 * FqlVideoCallback. A missing or invalid session, or another type, sends no request.
 */
package com.selteza.android.browse;

import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.selteza.android.facebook.FacebookConnector;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.structure.MediaObject;

final class FacebookQueryThread extends Thread {
		
	final FacebookManager owner;
	/**
	 * Decides which query runs; it can differ from the media object's own type.
	 */
	final MediaType mediaType;
	final MediaObject media;
	
	FacebookQueryThread(FacebookManager owner, MediaType mediaType, MediaObject media) {
		super();
		this.owner = owner;
		this.mediaType = mediaType;
		this.media = media;
	}
	
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
	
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
					
					// Retrieve tagged and album photos
					owner.session = new AsyncFacebookRunner(session);
					params = new Bundle();
					params.putString("method", "fql.query");
					// A single query combines, with OR, photos the user is tagged in and photos in
					// albums the user owns, instead of one request per category.
					params.putString(
							"query",
							"SELECT caption, src, src_big, created FROM photo" +
							" WHERE (pid IN (SELECT pid FROM photo_tag WHERE subject=me())" +
							" OR aid IN (SELECT aid FROM album WHERE owner=me()))");
					owner.session.request(params, owner.new FqlPhotoCallback(media));
				}
				break;
			}
			
			case VIDEO: {
				if (session != null && session.isSessionValid()) {
					session.getAccessToken();
					
					// Retrieve tagged and uploaded videos
					owner.session = new AsyncFacebookRunner(session);
					params = new Bundle();
					params.putString("method", "fql.query");
					// A single query combines, with OR, videos the user is tagged in and videos
					// the user owns.
					params.putString(
							"query",
							"SELECT title, thumbnail_link, src_hq, created_time FROM video" +
							" WHERE (vid IN (SELECT vid FROM video_tag WHERE subject=me())" +
							" OR owner=me())");
					owner.session.request(params, owner.new FqlVideoCallback(media));
				}
				break;
			}
		}
	}
}
