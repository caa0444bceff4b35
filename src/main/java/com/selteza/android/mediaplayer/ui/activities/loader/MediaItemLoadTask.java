/*
 * Looks up one media record by URI in the local database on a worker thread and builds a MediaItem
 * subclass for it. The subclass depends on the record's media kind and source. It then hands the
 * item to the main activity's playback service for single-shot playback on the UI thread. The
 * media type string picks the table: a type containing "video" reads videos, then "image" reads
 * photos, then "audio" reads audio, checked in that order. The stored device_type ordinal selects
 * the source-specific subclass. Fields every subclass shares (path, host, port, title, index,
 * thumbnail) are set after that choice. A missing record, or an exception before an item is built,
 * returns null, so nothing is played.
 */
package com.selteza.android.mediaplayer.ui.activities.loader;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.dlnaserver.DlnaHttpServer;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.playbackservice.PlaybackService;
import com.selteza.android.rmms.database.RmmsDbHelper;
import com.selteza.android.rmms.device.DeviceFactory;
import com.selteza.android.structure.DlnaServer;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemDLNAAudio;
import com.selteza.android.structure.MediaItemDLNAImage;
import com.selteza.android.structure.MediaItemDLNAVideo;
import com.selteza.android.structure.MediaItemDropboxAudio;
import com.selteza.android.structure.MediaItemDropboxImage;
import com.selteza.android.structure.MediaItemDropboxVideo;
import com.selteza.android.structure.MediaItemFBImage;
import com.selteza.android.structure.MediaItemFBVideo;
import com.selteza.android.structure.MediaItemPicasaImage;
import com.selteza.android.structure.MediaItemPicasaVideo;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaItemUSBImage;
import com.selteza.android.structure.MediaItemUSBVideo;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This AsyncTask gets context information about the media record to play as a
 * single shot in background.
 */
public class MediaItemLoadTask extends AsyncTask<Void, Void, MediaItem>
{
	/**
	 * Weak, so the activity can be collected while the query runs; onPostExecute checks it before
	 * use.
	 */
	private WeakReference<MainActivity> activityRef;
	/**
	 * Built from the application context when the task is created; each query branch closes the
	 * database it opens.
	 */
	RmmsDbHelper databaseHelper = new RmmsDbHelper(AviaTheApp.getInstance().getApplicationContext());
	/**
	 * Both values come from the constructor; if either is null, doInBackground skips every query
	 * and returns null.
	 */
	String mediaUri = null;
	String mediaType = null;

	public MediaItemLoadTask(MainActivity activity, String itemUri, String itemType)
	{
		this.activityRef = new WeakReference<MainActivity>(activity);
		mediaUri = itemUri;
		mediaType = itemType;
	}
	
	/**
	 * Passes the path to the DLNA HTTP server's buildUrl and checks the result by parsing it as a
	 * java.net.URI. A null input, a null from buildUrl, or an unparsable URL all give null;
	 * otherwise the URI's string form is returned.
	 */
	private String resolveUri(String thumbnailImageUri) {
		URI resultUri = null;
		if (thumbnailImageUri != null) {
			
			try {
				final String buildUrlDlna = DlnaHttpServer.getInstance().buildUrl(thumbnailImageUri);
				if (buildUrlDlna != null) {
					resultUri = new URI(buildUrlDlna);
				}
			}catch (URISyntaxException ue) {
				// an invalid URL resolves to null
			}
		}
		return resultUri == null ? null : resultUri.toString();
	}
	
	/**
	 * Parses the stored JSON device description, builds a device through DeviceFactory and returns
	 * its device id. Null input gives null. Malformed JSON, or a device that is not a DlnaServer,
	 * is logged at debug level and also gives null.
	 */
	private String extractUdn(String deviceObject) {
		String udn = null;

		if (deviceObject != null) {
			JSONObject o;
			try {
				o = new JSONObject(deviceObject);
				DlnaServer server = (DlnaServer) DeviceFactory.createDevice(o);
				udn = server.getDeviceId();
			} catch (JSONException e) {
				Logger.logDebug("extractUdnFromJson JSONException:", e);
			} catch (ClassCastException e) {
				Logger.logDebug("extractUdnFromJson ClassCastException:", e);
			}
		}

		return udn;
	}
	
	@Override
	protected MediaItem doInBackground(Void... params)
	{
		MediaItem item = null;

		if (mediaUri != null && mediaType != null) {
			// Bound as the single argument of "uri=?", so characters such as quotes in the URI are
			// matched literally rather than changing the SQL.
			String[] uriToMediaObjectAr = new String[] { mediaUri };
			// Matching uses contains, so "video/mp4" selects this branch; a type containing both
			// "video" and "image" takes this first branch.
			if (mediaType.contains("video")) {
				// The cursor reads below use these positions: 3 duration, 4 video_name, 5
				// thumbnail_uri, 6 device_type, 7 host, 8 port, 9 json_md, 10 date_taken, 11
				// rotation; reordering this array breaks them.
				final String[] PROJECTION_VIDEO = new String[] { "uri", "rating", "view_count", "duration", "video_name", "thumbnail_uri", "device_type", "host", "port", "json_md", "date_taken", "rotation" };
				Cursor c = null; 
				SQLiteDatabase db = null;
				try {
					db = databaseHelper.getReadableDatabase();
					String sql = "uri=?";
					c = db.query("videos", PROJECTION_VIDEO, sql, uriToMediaObjectAr, null, null, null);
					// Only the first matching row is used; further rows with the same URI are
					// ignored.
					if ((c != null) && c.moveToFirst()) {
						String uri = c.getString(0);
						String thumbnailUri = c.getString(5);
						String host = c.getString(7);
						int port = c.getInt(8);
						// device_type is stored as a SourceType ordinal. An out-of-range value
						// throws before any item exists, so the catch below logs it and null is
						// returned.
						SourceType deviceType = SourceType.values()[c.getInt(6)];
						switch (deviceType) {
						case USB:
							item = new MediaItemUSBVideo();
							MediaItemUSBVideo theItem = (MediaItemUSBVideo) item;
							theItem.setDuration(c.getString(3));
							break;

						case DROPBOX:
							String filename = c.getString(4);
							String dt = c.getString(10);
							item = new MediaItemDropboxVideo(uri, uri, filename, dt);
							break;
		
						case DLNA:
							// The json_md column carries the device JSON from which the udn is
							// taken.
							String udn = extractUdn(c.getString(9));
							item = new MediaItemDLNAVideo();
							MediaItemDLNAVideo theDlnaItem = (MediaItemDLNAVideo) item;
							theDlnaItem.setDuration(c.getString(3));
							theDlnaItem.setUdn(udn);
							break;
						case FACEBOOK:
							item = new MediaItemFBVideo();
							MediaItemFBVideo fbItem = (MediaItemFBVideo) item;
							fbItem.setDuration(c.getString(3));
							break;
						case PICASA:
							item = new MediaItemPicasaVideo();
							MediaItemPicasaVideo picasaItem = (MediaItemPicasaVideo) item;
							picasaItem.setDuration(c.getString(3));
							break;
						}
						// Applied after the switch, so the shared path, index, title and thumbnail
						// settings reach whichever subclass was built.
						item.setFilePathWithHost(uri, host, port);
						item.setIndexValue(c.getInt(1));
						item.setTitle(c.getString(4));
						item.setThumbnailWithHost(thumbnailUri, host, port);
						// Rotation is stored as a float and truncated. Only quarter turns survive:
						// 90.0 becomes 90 and is kept, while 45.0 becomes 45 and is replaced by 0.
						int rotation = (int)c.getFloat(11);
						item.setAspectRatio(rotation == 0 || rotation == 90 || rotation == 180 || rotation == 270 ? rotation : 0);
					} else {
						item = null;
					}
				} catch (Exception e) {
					Logger.logError("Exception Videos - onSearch");
				} finally {
					if (c != null) {
						c.close();
					}
					if (db != null) {
						db.close();
					}
				}
			} else if (mediaType.contains("image")) {
				// Positions used below: 3 photo_name, 4 thumbnail_uri, 5 device_type, 6
				// date_taken, 7 rotation, 8 host, 9 port, 10 json_md.
				final String[] PROJECTION_IMAGE = new String[] { "uri", "rating", "view_count", "photo_name", "thumbnail_uri", "device_type", "date_taken", "rotation", "host", "port", "json_md" };
			
				Cursor c = null; 
				SQLiteDatabase db = null;
				try {
					db = databaseHelper.getReadableDatabase();
					String sql = "uri=?";
					c = db.query("photos", PROJECTION_IMAGE, sql, uriToMediaObjectAr, null, null, null);
					if ((c != null) && c.moveToFirst()) {
						String uri = c.getString(0);
						String thumbnailUri = c.getString(4);
						String host = c.getString(8);
						int port = c.getInt(9);
						SourceType deviceType = SourceType.values()[c.getInt(5)];
						switch (deviceType) {
						case USB:
							item = new MediaItemUSBImage();
							break;
		
						case DROPBOX:
							String filename = c.getString(3);
							String dt = c.getString(6);
							item = new MediaItemDropboxImage(uri, uri, filename, dt);
							break;
		
						case DLNA:
							String udn = extractUdn(c.getString(10));
							item = new MediaItemDLNAImage();
							MediaItemDLNAImage theDlnaItem = (MediaItemDLNAImage)item;
							theDlnaItem.setDate(c.getString(6));
							theDlnaItem.setUdn(udn);
							break;
		
						case FACEBOOK:
							item = new MediaItemFBImage();
							MediaItemFBImage itemFb = (MediaItemFBImage)item;
							itemFb.setDate(c.getString(6));
							break;
	
						case PICASA:
							item = new MediaItemPicasaImage();
							MediaItemPicasaImage itemPicasa = (MediaItemPicasaImage)item;
							itemPicasa.setDate(c.getString(6));
							break;
						}
						item.setFilePathWithHost(uri, host, port);
						item.setIndexValue(c.getInt(1));
						item.setTitle(c.getString(3));
						item.setThumbnailWithHost(thumbnailUri, host, port);
						int rotation = (int)c.getFloat(7);
						item.setAspectRatio(rotation == 0 || rotation == 90 || rotation == 180 || rotation == 270 ? rotation : 0);
					} else {
						item = null;
					}
				} catch (Exception e) {
					Logger.logError("Exception Videos - onSearch");
				} finally {
					if (c != null) {
						c.close();
					}
					if (db != null) {
						db.close();
					}
				}
			} else if (mediaType.contains("audio")) {
				// Positions used below: 3 artist, 4 album, 5 duration, 6 track_name, 7 genre, 8
				// thumbnail_uri, 9 host, 10 port, 11 json_md, 12 track_number, 13 device_type, 14
				// external_thumbnail_uri, 15 overridden_by_user.
				final String[] PROJECTION_AUDIO = new String[] { "uri", 
																"rating", 
																"view_count", 
																"artist_name", 
																"album_name", 
																"duration", 
																"track_name", 
																"genre_name",
																"thumbnail_uri",
																"host",
																"port",
																"json_md",
																"track_number",
																"device_type",
																"external_thumbnail_uri",
																"overridden_by_user" };
			
				Cursor c = null; 
				SQLiteDatabase db = null;
				try {
					db = databaseHelper.getReadableDatabase();
					String sql = "uri=?";
					c = db.query("audio", PROJECTION_AUDIO, sql, uriToMediaObjectAr, null, null, null);
					if ((c != null) && c.moveToFirst()) {
						String uri = c.getString(0);
						String thumbnailUri = c.getString(8);
						String overriddenThumbnailUri= c.getString(15);
						String externalThumbnailUri = null;
						// The external thumbnail is read only when the record has no thumbnail of
						// its own and the user has not overridden it. For example, thumbnail ""
						// with overridden "0" reads column 14, while overridden "1" leaves it
						// null.
						if ((thumbnailUri == null || "".equals(thumbnailUri)) && ! "1".equals(overriddenThumbnailUri)) {
							externalThumbnailUri = c.getString(14);
						}
						String host = c.getString(9);
						SourceType deviceType = SourceType.values()[c.getInt(13)];
						int port = c.getInt(10);
						switch (deviceType) {
						case USB:
							item = new MediaItemUSBAudio();
							MediaItemUSBAudio theItem = (MediaItemUSBAudio) item;
							theItem.setArtist(c.getString(3));
							theItem.setAlbum(c.getString(4));
							theItem.setDuration(c.getString(5));
							theItem.setTrackNumber(c.getInt(12));
							break;

						case DROPBOX:
							extractUdn(c.getString(11));
							String trackName = c.getString(6);
							String albumName = c.getString(4);
							String artistName = c.getString(3);
							String genre = c.getString(7);
							item = new MediaItemDropboxAudio(uri, trackName, artistName, albumName, genre);
							if (externalThumbnailUri != null) {
								// The stored external path is turned into a URL from the DLNA HTTP
								// server; if it cannot be resolved it becomes null.
								externalThumbnailUri = resolveUri(externalThumbnailUri);
							}
							break;
		
						case DLNA:
							String udn = extractUdn(c.getString(11));
							item = new MediaItemDLNAAudio();
							MediaItemDLNAAudio theDlnaItem = (MediaItemDLNAAudio)item;
							theDlnaItem.setArtist(c.getString(3));
							theDlnaItem.setAlbum(c.getString(4));
							theDlnaItem.setDuration(c.getString(5));
							theDlnaItem.setUdn(udn);
							theDlnaItem.setTrackNumber(c.getInt(12));
							if (externalThumbnailUri != null) {
								externalThumbnailUri = resolveUri(externalThumbnailUri);
							}
							break;
						}
						item.setFilePathWithHost(uri, host, port);
						item.setIndexValue(c.getInt(1));
						item.setTitle(c.getString(6));
						// The record's own thumbnail is preferred and combined with host and port.
						// Otherwise the external URI, which may be null, is set directly.
						if (thumbnailUri != null && ! "".equals(thumbnailUri)) {
							item.setThumbnailWithHost(thumbnailUri, host, port);
						} else {
							item.setThumbnail(externalThumbnailUri, true);
						}
					} else {
						item = null;
					}
				} catch (Exception e) {
					Logger.logError("Exception Videos - onSearch");
				} finally {
					if (c != null) {
						c.close();
					}
					if (db != null) {
						db.close();
					}
				}
			}
		}
		return item;
	}

	/**
	 * Plays the loaded item as a single shot.
	 */
	@Override
	protected void onPostExecute(MediaItem item)
	{
		// Runs on the UI thread. Playback is skipped when nothing was loaded, the activity has
		// been collected, or it has no playback service.
		if (item != null && this.activityRef.get() != null)
		{
			PlaybackService playbackService = this.activityRef.get().getPlaybackService();
			if (playbackService != null)
			{
				playbackService.playSingleShot(item);
			}
		}
	}

}
