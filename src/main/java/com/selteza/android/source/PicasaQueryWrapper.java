/*
 * Lists and loads the signed-in user's Picasa Web Albums content into the player's media tree. A
 * static GData transport is configured once per construction and shared by every request. Each
 * public loader starts a background thread that pages through an album or photo feed by following
 * next links. It turns the entries into media items or album folders, appends them to the target
 * object's sub-items and enqueues playable items on the image or video controller. It then
 * broadcasts "Media_object_updated" with the object's ID and calls sourceCompleted. HTTP failures
 * become a Picasa status broadcast.
 */
package com.selteza.android.source;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.google.api.client.apache.ApacheHttpTransport;
import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.xml.atom.AtomParser;
import com.google.api.data.picasa.v2.atom.PicasaWebAlbumsAtom;
import com.selteza.android.constants.Constants;
import com.selteza.android.mediaplayer.interfaces.IMediaContainer;
import com.selteza.android.picasa.AlbumEntry;
import com.selteza.android.picasa.AlbumFeed;
import com.selteza.android.picasa.PhotoEntry;
import com.selteza.android.picasa.PhotoFeed;
import com.selteza.android.picasa.PicasaConnector;
import com.selteza.android.picasa.PicasaUrl;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.structure.MediaContainerPicasa;
import com.selteza.android.structure.MediaItemPicasaImage;
import com.selteza.android.structure.MediaItemPicasaVideo;
import com.selteza.android.structure.MediaObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PicasaQueryWrapper {
    private final String TAG = PicasaQueryWrapper.class.getName();

    SharedPreferences mPreferences = null;
    private Context mContext;
    private PlaybackManager.PlaybackController imageController = null;
    private PlaybackManager.PlaybackController videoController = null;
    private PicasaConnector picasaConnector = null;
    /**
     * Static, so every wrapper and worker thread shares it; each constructor reconfigures it, and
     * the ClientLogin token set by the most recently built wrapper applies to all later requests.
     */
    private static final GoogleTransport transport = new GoogleTransport();
    AsyncFacebookRunner asyncRunner = null;

    /**
     * Requires the PlaybackManager singleton for this context to return an ImagePlaybackController
     * from image() and a VideoPlaybackController from video(); any other subtype makes these casts
     * throw ClassCastException.
     */
    public PicasaQueryWrapper(Context context, AudioSInterface audioInter) {
	mContext = context;
	// initialize variables
	mPreferences = ((PlaybackManager.ImagePlaybackController) PlaybackManager
		.getInstance(mContext).image()).mPreferences;
	// Every image item created below is handed to this controller via enqueue, tagged with the
	// owning object's ID.
	imageController = (PlaybackManager.ImagePlaybackController) PlaybackManager.getInstance(mContext).image();
	videoController = (PlaybackManager.VideoPlaybackController) PlaybackManager.getInstance(mContext).video();

	// ----- Interaction with Picasa
	// Setup the google transport object
	// Set some headers unique to the GData protocol.
	transport.setVersionHeader("2");
	// Add the Atom XML parsers.
	AtomParser parser = new AtomParser();
	// Without the Picasa namespace dictionary, the Atom parser could not map feed elements onto
	// the AlbumFeed and PhotoFeed fields read later.
	parser.namespaceDictionary = PicasaWebAlbumsAtom.NAMESPACE_DICTIONARY;
	transport.addParser(parser);
	// Sets the name of the client's application. This name is used for the
	// User-Agent HTTP header.
	transport.applicationName = "aVia MediaPlayer";
	// Set the transport to use the Apache client.
	HttpTransport.setLowLevelHttpTransport(ApacheHttpTransport.INSTANCE);
	
	
	// The token is read only here, so a token saved after construction reaches requests only once
	// another wrapper is built.
	SharedPreferences pref = context.getSharedPreferences("com.selteza.android.picasa.client.login.info", Context.MODE_PRIVATE);
	
	String mAuthToken = pref.getString("com.selteza.android.picasa.client.auth.token", "");
	transport.setClientLoginToken(mAuthToken);
    }

    /**
     * Returns at once; the worker thread lists every album, then loads each album's items into the
     * same object in album order, signalling completion once at the end.
     */
    public void GetAllItemsWithPagination(final Constants.MEDIA_TYPE type,
	    MediaObject currentMediaObject) {
	final MediaObject currentMediaObject2 = currentMediaObject;
	final Thread asyncThread = new Thread() {
	    public void run() {
		android.os.Process
			.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		// The type comes from the media object; anything other than PICTURE or VIDEO does nothing
		// at all, not even a completion call.
		Constants.MEDIA_TYPE type = currentMediaObject2.getMediaType();
		currentMediaObject2.getSubItems();

		picasaConnector = new PicasaConnector(mContext);
		switch (type) {
		case PICTURE:
		case VIDEO:

		    List<AlbumEntry> albums = new ArrayList<AlbumEntry>();
		    boolean listed = false;
		    // Get all album
		    albums.clear();
		    try {
			PicasaUrl url = PicasaUrl
				.fromRelativePath("feed/api/user/default");
			 String nextLink;
			// Each page's albums are appended, and the page's next link becomes the next URL until
			// a page has none; a null feed stops paging and keeps what was collected.
			do {
			    AlbumFeed albumFeed = AlbumFeed.executeGet(
				    transport, url);
			    if (albumFeed == null) {
		    		break;
			    }
			    albumFeed.getPostLink();
			    if (albumFeed.albums != null) {
		    		albums.addAll(albumFeed.albums);
			    }
			    nextLink = albumFeed.getNextLink();
			    if (nextLink != null) {
				url = new PicasaUrl(nextLink);
			    }
			    
			} while (nextLink != null);

			int numAlbums = albums.size();
			// Only the call for the last album is flagged, so the update broadcast and
			// sourceCompleted fire once per pass. With no albums, they fire below.
			listed = numAlbums > 0;
			// Example: with three albums the calls carry false, false, true. GetAllPicsVideo
			// catches its own IOExceptions, so one failing album does not stop the others.
			for (int i = 0; i < numAlbums; i++) {
			    String albumId = albums.get(i).albumid;
			    if (i == numAlbums - 1) {
		    		GetAllPicsVideo(albumId, type, currentMediaObject2, true);
			    } else {
		    		GetAllPicsVideo(albumId, type, currentMediaObject2, false);
			    }
			}
		    } catch (IOException e) {
			// An IOException while listing albums means no album contents are loaded.
			handleException(e);
		    }
		    // No album was loaded, so no album call completes the source: it completes empty.
		    if (!listed) {
			Intent intentUpdate = new Intent("Media_object_updated");
			intentUpdate.putExtra("ID", currentMediaObject2.getID());
			mContext.sendBroadcast(intentUpdate);
			((IMediaContainer) currentMediaObject2).sourceCompleted(
				Constants.EXTERNAL_USB, 0);
		    }

		    break;
		default:
		    break;
		}
	    }
	};
	asyncThread.start();
    }

    /**
     * Runs on the caller's thread and performs blocking network requests, so it is called from the
     * worker thread above. It fetches one album's entries, keeps those matching the type, and
     * signals completion only when lastAlb is set.
     */
    public void GetAllPicsVideo(final String albumId, Constants.MEDIA_TYPE type,
	    MediaObject currentMediaObject2, boolean lastAlb) {
	Constants.MEDIA_TYPE type2 = type;
	// This is the object's own sub-item vector, so added items are visible to readers before the
	// update broadcast is sent.
	Vector<MediaObject> items = currentMediaObject2.getSubItems();
	List<PhotoEntry> photos = new ArrayList<PhotoEntry>();
	// Declared outside the loops so the final index survives to the sourceCompleted call.
	int i = 0;
	Intent intentUpdate = new Intent("Media_object_updated");
	intentUpdate.putExtra("ID", currentMediaObject2.getID());

	switch (type2) {
	case PICTURE:
	    switch (type2) {
	    case PICTURE:
		try {
		    PicasaUrl url = PicasaUrl
			    .fromRelativePath("feed/api/user/default/albumid/"
				    + albumId);
		    String nextLink;
		    do {
			PhotoFeed photoFeed = PhotoFeed
				.executeGet(transport, url);
			if (photoFeed == null) {
			    break;
			}
			photoFeed.getPostLink();
			if (photoFeed.photos != null) {
			    photos.addAll(photoFeed.photos);
			}
			nextLink = photoFeed.getNextLink();
			if (nextLink != null) {
			    url = new PicasaUrl(nextLink);
			}
		    } while (nextLink != null);

		    int numAlbums = photos.size();
		    for (i = 0; i < numAlbums; i++) {
			// Entries whose MIME type contains "image" become image items; the video branch takes
			// every other entry.
			if (photos.get(i).getMimeType().contains("image")) {
			    MediaItemPicasaImage media = new MediaItemPicasaImage();

			    String display_name = photos.get(i).title;
			    // Strips each dot plus the word characters after it: "beach.jpg" becomes "beach",
			    // "my.trip.photo.png" becomes "my", and "a.b c" becomes "a c".
			    display_name = display_name.replaceAll(
				    "[\\.](\\w)*", "");
			    media.setDisplayName(display_name);
			    media.setFilePath(photos.get(i)
				    .getOriginalImageUrl());

			    media.setThumbnail(photos.get(i)
				    .getThumbnail288ImageUrl());
			    items.add(media);
			    imageController.enqueue(media,
				    currentMediaObject2.getID());
			    currentMediaObject2.hasPictures = true;
			}
		    }

		} catch (IOException e) {
		    handleException(e);
		}
		// The count is this album's fetched entries of both types, not the items added. For
		// example, 5 entries with 2 images pass 5. If fetching failed before the loop, it stays 0.
		if (lastAlb) {
		    mContext.sendBroadcast(intentUpdate);
		    ((IMediaContainer) currentMediaObject2).sourceCompleted(
			    Constants.EXTERNAL_USB, i);
		}
		break;
	    }

	    break;

	case VIDEO:
	    switch (type2) {
	    case VIDEO:
		try {
		    PicasaUrl url = PicasaUrl
			    .fromRelativePath("feed/api/user/default/albumid/"
				    + albumId);
		    String nextLink;
		    do {
			PhotoFeed photoFeed = PhotoFeed
				.executeGet(transport, url);
			if (photoFeed == null) {
			    break;
			}
			photoFeed.getPostLink();
			if (photoFeed.photos != null) {
			    photos.addAll(photoFeed.photos);
			}
			nextLink = photoFeed.getNextLink();
			if (nextLink != null) {
			    url = new PicasaUrl(nextLink);
			}
		    } while (nextLink != null);

		    int numAlbums = photos.size();
		    for (i = 0; i < numAlbums; i++) {
			// Anything not reporting an image MIME type is treated as video; its file path and
			// thumbnail come from the same getters used for images.
			if (!photos.get(i).getMimeType().contains("image")) {
			    MediaItemPicasaVideo media = new MediaItemPicasaVideo();

			    String display_name = photos.get(i).title;
			    display_name = display_name.replaceAll(
				    "[\\.](\\w)*", "");
			    media.setDisplayName(display_name);
			    media.setFilePath(photos.get(i)
				    .getOriginalImageUrl());

			    media.setThumbnail(photos.get(i)
				    .getThumbnail288ImageUrl());
			    items.add(media);
			    videoController.enqueue(media,
				    currentMediaObject2.getID());
			    currentMediaObject2.hasVideo = true;
			}
		    }

		} catch (IOException e) {
		    handleException(e);
		}
		// As in the picture branch, only the last album broadcasts, and the count covers this
		// album's entries of both types.
		if (lastAlb) {
		    mContext.sendBroadcast(intentUpdate);
		    ((IMediaContainer) currentMediaObject2).sourceCompleted(
			    Constants.EXTERNAL_USB, i);
		}
		break;
	    }
	    break;

	default:
	    break;
	}
    }

    /**
     * Loads one level only: each album becomes a folder container whose grouping key is the album
     * id. GetAllPicsVideoInAlbum later reads that key to load the album's contents.
     */
    public void GetAllPictureVideoAlbums(ContentResolver aContentResolver,
	    MediaObject currentMediaObject2) {

	final MediaObject currentMediaObject = currentMediaObject2;
	final Thread asyncThread = new Thread() {

	    @Override
	    public void run() {
		android.os.Process
			.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		Constants.MEDIA_TYPE type = currentMediaObject.getMediaType();
		Vector<MediaObject> items = currentMediaObject.getSubItems();
		Intent intentUpdate = new Intent(
			"Media_object_updated");
		// The ID extra is added only when present, so receivers must tolerate an update with no
		// ID.
		if (currentMediaObject.getID() != null) {
		    intentUpdate.putExtra("ID", currentMediaObject.getID());
		}
		picasaConnector = new PicasaConnector(mContext);
		int i = 0;
		switch (type) {
		case PICTURE:
		case VIDEO:
		    Constants.MEDIA_PATHS mp;
		    // A parent at ROOT_SOURCE_PICTURE_ALBUMS gives its folders
		    // ROOT_SOURCE_PICTURE_ALBUMS_ALBUM; any other parent, video included, gives
		    // ROOT_PICTURE_ALBUMS_ALBUM.
		    if (currentMediaObject.getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALBUMS)
			mp = Constants.MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALBUMS_ALBUM;
		    else
			mp = Constants.MEDIA_PATHS.ROOT_PICTURE_ALBUMS_ALBUM;

		    List<AlbumEntry> albums = new ArrayList<AlbumEntry>();
		    albums.clear();
		    try {
			PicasaUrl url = PicasaUrl
				.fromRelativePath("feed/api/user/default");
			AlbumFeed albumFeed;
			// A null feed leaves through break before the loop condition, so getNextLink is never
			// called on null.
			do {
			    albumFeed = AlbumFeed.executeGet(
				    transport, url);
			    if (albumFeed == null) {
		    		break;
			    }
			    albumFeed.getPostLink();
			    if (albumFeed.albums != null) {
		    		albums.addAll(albumFeed.albums);
			    }
			    if (albumFeed.getNextLink() != null) {
				url = new PicasaUrl(albumFeed.getNextLink());
			    }
			} while (albumFeed.getNextLink() != null);

			int numAlbums = albums.size();
			for (i = 0; i < numAlbums; i++) {
			    MediaContainerPicasa media = new MediaContainerPicasa(
				    type, Constants.MEDIA_CONTAINER_TYPE.FOLDER);
			    media.setDisplayName(albums.get(i).title);
			    // This key is the only link from a folder back to its Picasa album; the
			    // album-contents URL is built from it.
			    media.setPicasaGroupingKey(albums.get(i).albumid);
			    media.setFlowPath(mp);
			    // Flags are set once per album, so an account with no albums leaves both flags
			    // unchanged.
			    if (type == Constants.MEDIA_TYPE.PICTURE) {
		    		currentMediaObject.hasPictures = true;
			    } else {
		    		currentMediaObject.hasVideo = true;
			    }
			    items.add(media);
			}

		    } catch (IOException e) {
			handleException(e);
		    }
		    // Completion is sent even after a failure; the count is the number of albums listed,
		    // or 0 when listing threw before the loop.
		    mContext.sendBroadcast(intentUpdate);
		    ((IMediaContainer) currentMediaObject).sourceCompleted(
			    Constants.EXTERNAL_USB, i);
		    break;
		default:
		    break;
		}
	    }
	};
	asyncThread.start();

    }

    /**
     * The selected object must be a MediaContainerPicasa carrying a grouping key, normally one
     * built by GetAllPictureVideoAlbums. Any other object makes the cast below throw on the worker
     * thread.
     */
    public void GetAllPicsVideoInAlbum(ContentResolver aContentResolver,
	    MediaObject albumSelected2) {

	final MediaObject albumSelected = albumSelected2;
	final Thread asyncThread = new Thread() {

	    @Override
	    public void run() {
		android.os.Process
			.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		Constants.MEDIA_TYPE type = albumSelected.getMediaType();
		Vector<MediaObject> items = albumSelected.getSubItems();
		int i = 0;

		List<PhotoEntry> photos = new ArrayList<PhotoEntry>();
		Intent intentUpdate = new Intent(
			"Media_object_updated");
		intentUpdate.putExtra("ID", albumSelected.getID());
		switch (type) {
		case PICTURE:
		    try {
			// The album feed URL is the user feed path plus the stored album id.
			PicasaUrl url = PicasaUrl
				.fromRelativePath("feed/api/user/default/albumid/"
					+ ((MediaContainerPicasa) albumSelected)
						.getPicasaGroupingKey());
			PhotoFeed photoFeed;
			do {
			    photoFeed = PhotoFeed.executeGet(transport,
				    url);
			    if (photoFeed == null) {
		    		break;
			    }
			    photoFeed.getPostLink();
			    if (photoFeed.photos != null) {
		    		photos.addAll(photoFeed.photos);
			    }
			    if (photoFeed.getNextLink() != null) {
				url = new PicasaUrl(photoFeed.getNextLink());
			    }
			} while (photoFeed.getNextLink() != null);

			// The photo list is local to this run, so calling again for the same album appends a
			// second set of items to the shared sub-items.
			int numAlbums = photos.size();
			for (i = 0; i < numAlbums; i++) {
			    if (photos.get(i).getMimeType().contains("image")) {
		    		MediaItemPicasaImage media = new MediaItemPicasaImage();

		    		String display_name = photos.get(i).title;
		    		display_name = display_name.replaceAll(
		    			"[\\.](\\w)*", "");
		    		media.setDisplayName(display_name);
		    		media.setFilePath(photos.get(i)
		    			.getOriginalImageUrl());

		    		media.setThumbnail(photos.get(i)
		    			.getThumbnail288ImageUrl());
		    		items.add(media);
		    		imageController.enqueue(media,
		    			albumSelected.getID());
		    		albumSelected.hasPictures = true;
			    }
			}

		    } catch (IOException e) {
			handleException(e);
		    }
		    // Always sent, even after a failure; the count is every fetched entry, including ones
		    // of the other type.
		    mContext.sendBroadcast(intentUpdate);
		    ((IMediaContainer) albumSelected).sourceCompleted(
			    Constants.EXTERNAL_USB, i);
		    break;
		case VIDEO:
		    try {
			PicasaUrl url = PicasaUrl
				.fromRelativePath("feed/api/user/default/albumid/"
					+ ((MediaContainerPicasa) albumSelected)
						.getPicasaGroupingKey());
			PhotoFeed photoFeed;
			do {
			    photoFeed = PhotoFeed.executeGet(transport,
				    url);
			    if (photoFeed == null) {
		    		break;
			    }
			    photoFeed.getPostLink();
			    if (photoFeed.photos != null) {
		    		photos.addAll(photoFeed.photos);
			    }
			    if (photoFeed.getNextLink() != null) {
				url = new PicasaUrl(photoFeed.getNextLink());
			    }
			} while (photoFeed.getNextLink() != null);

			int numAlbums = photos.size();
			for (i = 0; i < numAlbums; i++) {
			    // The video case keeps the complement of the picture filter: every entry whose
			    // MIME type lacks "image".
			    if (!photos.get(i).getMimeType().contains("image")) {
		    		MediaItemPicasaVideo media = new MediaItemPicasaVideo();

		    		String display_name = photos.get(i).title;
		    		display_name = display_name.replaceAll(
		    			"[\\.](\\w)*", "");
		    		media.setDisplayName(display_name);
		    		media.setFilePath(photos.get(i)
		    			.getOriginalImageUrl());

		    		media.setThumbnail(photos.get(i)
		    			.getThumbnail288ImageUrl());
		    		items.add(media);
		    		videoController.enqueue(media,
		    			albumSelected.getID());
		    		albumSelected.hasVideo = true;
			    }
			}

		    } catch (IOException e) {
			handleException(e);
		    }
		    // Same completion rule as the picture case: always sent, with every fetched entry
		    // counted.
		    mContext.sendBroadcast(intentUpdate);
		    ((IMediaContainer) albumSelected).sourceCompleted(
			    Constants.EXTERNAL_USB, i);
		    break;
		default:
		    break;
		}
	    }
	};
	asyncThread.start();

    }

    /**
     * Only HttpResponseException produces a status broadcast; other IOExceptions, such as
     * connection failures, are logged and otherwise dropped.
     */
    private void handleException(Exception e) {
	Log.d(TAG, "handleException()");
	e.printStackTrace();
	if (e instanceof HttpResponseException) {
	    int statusCode = ((HttpResponseException) e).response.statusCode;
	    // Example: a 401 or 403 response broadcasts the session-invalidated message, while a 404
	    // or 500 broadcasts the unknown-error message.
	    if (statusCode == 401 || statusCode == 403) {
		broadcastUpdatePicasaStatus("com.selteza.android.picasa.session.invalidated");
	    } else {
		broadcastUpdatePicasaStatus("com.selteza.android.picasa.unknown.error");
	    }
	}
    }

    /**
     * The action and the extra key are the same string, so receivers registered for that action
     * read the message under that same key.
     */
    public void broadcastUpdatePicasaStatus(String message) {
	Log.d(TAG, "broadcastUpdatePicasaStatus()");
	Intent picasaUpdate = new Intent("com.selteza.android.piacsa.status");
	picasaUpdate.putExtra("com.selteza.android.piacsa.status", message);
	mContext.sendBroadcast(picasaUpdate);
    }

}
