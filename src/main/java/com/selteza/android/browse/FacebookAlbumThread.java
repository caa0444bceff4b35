/*
 * Starts, on a background thread, the Facebook requests that list the categories of photos or
 * videos for a media object, using the media object's own type. It takes the session from the
 * FacebookConnector singleton and stores the connector and a new AsyncFacebookRunner in fields of
 * the owning FacebookManager. The results arrive in that manager's callbacks. A missing or invalid
 * session, or a type other than PICTURE or VIDEO, sends no request.
 */
package com.selteza.android.browse;

import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.selteza.android.facebook.FacebookConnector;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.structure.MediaObject;

final class FacebookAlbumThread extends Thread {
		
	final FacebookManager owner;
	final MediaObject media;
	
	FacebookAlbumThread(FacebookManager owner, MediaObject media) {
		super();
		this.owner = owner;
		this.media = media;
	}
	
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
	
		MediaType mediaType = media.getMediaType();
		// Overwrites the manager's shared connector field each time a thread of this kind runs.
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
					
					// Retrieve albums
					owner.session = new AsyncFacebookRunner(session);
					// Photo albums come from the Graph path me/albums, and AlbumListCallback
					// receives the list together with the session.
					owner.session.request(
							"me/albums",
							owner.new AlbumListCallback(media, session));
				}
				break;
			}
			
			case VIDEO: {
				if (session != null && session.isSessionValid()) {
					session.getAccessToken();
					
					// Retrieve uploaded videos
					owner.session = new AsyncFacebookRunner(session);
					params = new Bundle();
					params.putString("method", "fql.query");
					params.putString(
							"query",
							"SELECT title, thumbnail_link, src_hq FROM video" +
							" WHERE owner=me()");
					// Each video query gets its own callback, labelled with a category key.
					// FacebookPhotoVideoThread later compares a folder's account name with these
					// same keys to load that category.
					owner.session.request(
							params,
							owner.new VideoAlbumCallback(
									media,
									"com.selteza.android.facebook.videos.user.uploaded"));
					
					// Retrieve tagged videos
					params.putString(
							"query",
							"SELECT title, thumbnail_link, src_hq FROM video" +
							" WHERE vid IN (SELECT vid FROM video_tag WHERE subject=me())");
					owner.session.request(
							params,
							owner.new VideoAlbumCallback(
									media,
									"com.selteza.android.facebook.videos.user.tagged"));
				}
				break;
			}			
		}
	}
}
