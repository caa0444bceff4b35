/*
 * Loads the signed-in user's Facebook photos or videos as a background job and reports them
 * through the listener of the QueryCommand it was built with. execute checks that the command is a
 * SourceScanTask and maps its category to a media type. getAllItems then issues Graph or FQL
 * requests, and parseImages or parseVideos turn each JSON response into media items in one shared
 * Vector. The filled list goes to onReceive, followed by a one-second pause and onComplete.
 * Session failures found while parsing are sent as a broadcast Intent that can ask the UI to log
 * out.
 */
package com.selteza.android.rmms.processor.dlna;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.selteza.android.facebook.FacebookConnector;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.rmms.query.QueryCommand;
import com.selteza.android.rmms.request.SourceScanTask;
import com.selteza.android.rmms.type.MediaTypes.MediaCategory;
import com.selteza.android.structure.MediaItemFBImage;
import com.selteza.android.structure.MediaItemFBVideo;
import com.selteza.android.structure.MediaObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookMediaLoader implements Job {

	private QueryCommand host;
	/**
	 * Set by cancel and read only once in execute, before the scan starts, so cancelling during
	 * getAllItems does not stop that scan.
	 */
	private boolean cancelled = false;
	private FacebookConnector session;

	/**
	 * The host supplies the command, the UUID used in every listener call and the listener itself.
	 */
	public FacebookMediaLoader(QueryCommand host) {
		this.host = host;
	}

	@Override
	public QueryCommand getRequest() {
		return host;
	}

	/**
	 * onStart is always sent first, and exactly one of onComplete or onCancelled ends each run.
	 */
	@Override
	public void execute(Context context) {
		session = FacebookConnector.getInstance();
		host.getListener().onStart(host.getUuid());

		// command must be a source url scan
		SourceScanTask contentQuery;
		try {
			contentQuery = (SourceScanTask) getRequest().getCommand();
		} catch (ClassCastException cce) {
			// A command of the wrong type ends the run with onComplete and no onReceive; onStart
			// has already been sent by then.
			host.getListener().onComplete(host.getUuid());
			return;
		}

		Logger.debug("About to execute " + contentQuery);
		if (!cancelled) {

			// construct an empty model with which to fill
			Vector<MediaObject> items = new Vector<MediaObject>();

			MediaCategory fileType = contentQuery.getState();

			// determine type of scan from result category code
			MediaType queryType;
			// Only these three categories select a type, and any other category falls to AUDIO.
			// getAllItems loads nothing for AUDIO, so such a scan reports an empty list with zero
			// counts.
			switch (fileType) {
			case MUSIC_SONG:
				queryType = MediaType.AUDIO;
				break;
			case PHOTO_PHOTO:
				queryType = MediaType.PICTURE;
				break;
			case VIDEO_VIDEO:
				queryType = MediaType.VIDEO;
				break;
			default:
				queryType = MediaType.AUDIO;
			}

			ImportResult result = getAllItems(queryType, items);

			// The listener receives an ArrayList copy, so clearing the Vector afterwards does not
			// empty what the listener holds.
			host.getListener().onReceive(host.getUuid(), new ArrayList<MediaObject>(items), result.total, result.added);

			items.clear();

			// brief pause before reporting completion
			try {
				Thread.currentThread();
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			host.getListener().onComplete(host.getUuid());
		} else {

			host.getListener().onCancelled(host.getUuid());
		}
	}

	/**
	 * Every path that returns from getAllItems sets total and added to the same value, and a scan
	 * that loads nothing leaves both at zero.
	 */
	private class ImportResult {
		int total;
		int added;
	}

	/**
	 * Fills items in place and returns counts. With no connector, a null session or an invalid
	 * session, the switch breaks and both counts stay zero.
	 */
	public ImportResult getAllItems(MediaType type, Vector<MediaObject> items) {
		String response = null;
		ImportResult result = new ImportResult();

		session = FacebookConnector.getInstance();
		Facebook facebook = null;
		if (session != null) {
			facebook = session.getSession();
		}

		switch (type) {

		case PICTURE:
			if (facebook != null && facebook.isSessionValid()) {
				facebook.getAccessToken();
				try {
					response = facebook.request("me/albums");
				} catch (MalformedURLException e4) {
					Logger.debug("MalFormedURLException");
				} catch (IOException e4) {
					Logger.debug("IOException");
				}

				// If the album list request fails with an IO or URL error, no photos are loaded at
				// all, and that includes the tagged photos.
				if (response == null) {
					return result;
				}

				JSONArray albumArray = null;
				JSONObject albumObject;
				String albumId = null, albumName = null;

				// Numbers unnamed albums in the order they are met. With two albums that lack a
				// name, the first becomes facebook_1 and the second facebook_2.
				int facebookCount = 1;
				int totalAdded = 0;
				try {
					Logger.debug("Response: " + response.toString());
					JSONObject json = Util.parseJson(response);
					albumArray = json.getJSONArray("data");
					int albumSize = 0;
					if (albumArray != null) {
						albumSize = albumArray.length();
					}
					for (int i = 0; i < albumSize; i++) {
						albumObject = albumArray.getJSONObject(i);

						try {
							albumName = albumObject.getString("name");
							if (albumName.equals("")) {
								albumName = new String("facebook_" + facebookCount);
								facebookCount++;
							}
						} catch (JSONException e2) {
							Logger.error("JSON Error in response, no display_name");
							albumName = new String("facebook_" + facebookCount);
							facebookCount++;
						}
						try {
							albumId = albumObject.getString("id");
						} catch (JSONException e2) {
							Logger.error("JSON Error in response, no album_id");
							albumId = null;
						}

						// Each album's photos are requested one at a time. An IO or URL error
						// skips only that album, and the loop moves on to the next one.
						try {
							response = facebook.request(albumId + "/photos");

							totalAdded += parseImages(response, albumName, items);
						} catch (MalformedURLException e3) {
							Logger.debug("MalFormedURLException");
						} catch (IOException e3) {
							Logger.debug("IOException");
						}
					}
				} catch (JSONException e) {
					Logger.error("JSON Error in response");
					// Error code 190 inside the parse message marks an expired or invalid session,
					// so the broadcast asks for a logout.
					if (e.getMessage().contains("\"error_code\":190")) {
					    broadcastError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.", true);
					}
				} catch (FacebookError e) {
					Logger.error("Facebook Error: " + e.getMessage());
					if ( e.getErrorType().equals("OAuthException")) {
                        broadcastError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.", true);
					} else {
                        broadcastError(e.getMessage(), false);
					}
				} catch (NullPointerException e1) {
					Logger.warn("NullPointerException in getAllItems", e1);
				}


				// Photos the user is tagged in are appended under the fixed album name UserTagged,
				// after all the albums.
				try {

					response = facebook.request("me/photos");

					totalAdded += parseImages(response, "UserTagged", items);
				} catch (MalformedURLException e2) {
					Logger.debug("MalFormedURLException");
				} catch (IOException e2) {
					Logger.debug("IOException");
				}
                result.added = totalAdded;
			    result.total = totalAdded;
				return result;
			}
			break;

		case VIDEO:
			if (facebook != null && facebook.isSessionValid()) {

				facebook.getAccessToken();

				// This is an FQL call rather than a Graph path. The response is a bare JSON array,
				// which parseVideos wraps before it reads it.
				Bundle params = new Bundle();
				params.putString("method", "fql.query");
				params.putString(
						"query",
						"SELECT title, thumbnail_link, src_hq, created_time FROM video WHERE owner=me()");
				try {
					response = facebook.request(params);
				} catch (MalformedURLException e) {
					Logger.debug("MalFormedURLException");
				} catch (IOException e) {
					Logger.debug("IOException");
				}

				// If the request failed, response is still null and parseVideos returns 0 without
				// touching items.
				int totalAdded = parseVideos(response, "UserUploaded", items);

				Bundle tagParams = new Bundle();
				tagParams.putString("method", "fql.query");
				tagParams
						.putString("query",
								"SELECT title, thumbnail_link, src_hq, created_time FROM video WHERE vid IN (SELECT vid FROM video_tag WHERE subject=me())");
				// Clearing response means a failed tag request yields null, so the uploaded-video
				// response is not parsed a second time.
				response = null;
				try {
					response = facebook.request(tagParams);
				} catch (MalformedURLException e) {
					Logger.debug("MalFormedURLException");
				} catch (IOException e) {
					Logger.debug("IOException");
				}
				totalAdded += parseVideos(response, "UserTagged", items);

				result.added = totalAdded;
				result.total = totalAdded;
				return result;
			}
			break;

		// There is no audio source, so this case falls out of the switch and returns zero counts.
		case AUDIO:
		}

		return result;
	}

	/**
	 * Reads the data array of a Graph response into MediaItemFBImage objects, and every item gets
	 * the given album name. A missing field only loses that field, because each field is read in
	 * its own try.
	 */
	private int parseImages(String response, String album, Vector<MediaObject> items) {

		if (response == null) {
			return 0;
		}

		JSONArray objectArray = null;
		JSONObject jsonObject;

		String name = null, mediaLocation = null, thumbLocation = null, dateTaken = null;

		// The fallback name is album_counter. In album Holiday, the first two photos with no name
		// become Holiday_1 and Holiday_2.
		int picCounter = 1;

		int totalAdded = 0;
		try {
			Logger.debug("Response: " + response.toString());
			JSONObject json = Util.parseJson(response);
			objectArray = json.getJSONArray("data");
			int objectSize = 0;
			if (objectArray != null) {
				objectSize = objectArray.length();
			}
			// The returned count is the length of the data array, taken before any items are
			// built.
			totalAdded = objectSize;
			for (int i = 0; i < objectSize; i++) {
				try {

					jsonObject = objectArray.getJSONObject(i);

					try {
						name = jsonObject.getString("name");
						if (name.equals("")) {
							name = new String(album + "_" + picCounter);
							picCounter++;
						}
					} catch (JSONException e) {
						name = new String(album + "_" + picCounter);
						picCounter++;
						Logger.error("JSON Error in response, no display_name");
					}

					try {
						thumbLocation = jsonObject.getString("picture");
						thumbLocation = forceHttp(thumbLocation);
					} catch (JSONException e) {
						Logger.error("JSON Error in response, no thumbnail");
					}

					try {
						mediaLocation = jsonObject.getString("source");
						mediaLocation = forceHttp(mediaLocation);
					} catch (JSONException e) {
						Logger.error("JSON Error in response, no file_path");
					}
					try {
						dateTaken = jsonObject.getString("created_time");
						if (dateTaken.equals("")) {
							// The fallback date is the current time in whole seconds. At 5000 ms
							// this gives "5".
							dateTaken = Long.toString(new Date().getTime() / 1000);
						}
					} catch (JSONException e) {
						dateTaken = Long.toString(new Date().getTime() / 1000);
						Logger.error("JSON Error in response, no date_taken ");
					}

					MediaItemFBImage item = new MediaItemFBImage();

					item.setAlbum(album);
					item.setDisplayName(name);
					item.setFilePath(mediaLocation);
					item.setThumbnailPath(thumbLocation);
					item.setDate(dateTaken);
					items.add(item);

				} catch (JSONException e) {
					Logger.error("JSON Error in response");
				}

			}
		} catch (JSONException e) {
			Logger.error("JSON Error in response");
			if (e.getMessage().contains("\"error_code\":190")) {
				broadcastError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.", true);
			}
		} catch (FacebookError e) {
			Logger.error("Facebook Error: " + e.getMessage());
			if (e.getErrorType().equals("OAuthException")) {
				broadcastError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.", true);
			} else {
			    broadcastError(e.getMessage(), false);
			}
		}
		return totalAdded;
	}

	/**
	 * Works like parseImages but reads the FQL video fields title, thumbnail_link, src_hq and
	 * created_time into MediaItemFBVideo objects.
	 */
	private int parseVideos(String response, String album, Vector<MediaObject> items) {

		if (response == null) {
			return 0;
		} else if (response == null) {
			return 0;
		}
		JSONArray objectArray = null;
		JSONObject jsonObject;

		String name = null, mediaLocation = null, thumbLocation = null, dateTaken = null;

		int videoCounter = 1;

		int totalAdded = 0;
		try {

			Logger.debug("Response: " + response.toString());
			// Wrapping the bare array in an object lets the same data key and Util.parseJson path
			// handle the FQL response.
			JSONObject json = Util.parseJson("{\"data\":" + response + "}");
			objectArray = json.getJSONArray("data");
			int objectSize = 0;
			if (objectArray != null) {
				objectSize = objectArray.length();
			}
			totalAdded = objectSize;
			for (int i = 0; i < objectSize; i++) {
				try {
					jsonObject = objectArray.getJSONObject(i);

					try {
						name = jsonObject.getString("title");
						if (name.equals("")) {
							name = new String(album + "_" + videoCounter);
							videoCounter++;
						}
					} catch (JSONException e) {
						name = new String(album + "_" + videoCounter);
						videoCounter++;
						Logger.error("JSON Error in response, no display_name");
					}

					try {
						thumbLocation = jsonObject.getString("thumbnail_link");
						thumbLocation = forceHttp(thumbLocation);
					} catch (JSONException e) {
						// The missing thumbnail and source paths are reset to null so they do not
						// carry over from the previous video.
						thumbLocation = null;
						Logger.error("JSON Error in response, no thumbnail");
					}

					try {
						mediaLocation = jsonObject.getString("src_hq");
						mediaLocation = forceHttp(mediaLocation);
					} catch (JSONException e) {
						mediaLocation = null;
						Logger.error("JSON Error in response, no file_path");
					}
					try {
						dateTaken = jsonObject.getString("created_time");
						if (dateTaken.equals("")) {
							// The video fallback date is in milliseconds. At 5000 ms this gives
							// "5000", while photos would get "5".
							dateTaken = Long.toString(new Date().getTime());
						}
					} catch (JSONException e) {
						dateTaken = Long.toString(new Date().getTime());
						Logger.error("JSON Error in response, no date_taken ");
					}

					MediaItemFBVideo item = new MediaItemFBVideo();

					item.setAlbum(album);
					item.setDisplayName(name);
					item.setFilePath(mediaLocation);
					item.setThumbnailPath(thumbLocation);
					item.setDate(dateTaken);
					items.add(item);

				} catch (JSONException e) {
					Logger.error("JSON Error in response");
				}

			}
		} catch (JSONException e) {
			Logger.error("JSON Error in response");
			if (e.getMessage().contains("\"error_code\":190")) {
				broadcastError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.", true);
			}
		} catch (FacebookError e) {
			Logger.error("Facebook Error: " + e.getMessage());
			if (e.getErrorType().equals("OAuthException")) {                
			    broadcastError("We have detected a Facebook session error! Please re-enable your Facebook Login in the aVia Settings.", true);
			} else {
                broadcastError(e.getMessage(), false);
			}
		}
		return totalAdded;
	}

	private String forceHttp(String string) {
		// A secure URL stays secure; it is not rewritten to plain http.
		return string;
	}

	@Override
	public void cancel() {
		this.cancelled = true;
	}

	/**
	 * Sends the message and a logout flag for any receiver of this action. A null message is
	 * replaced by the app's face_error string resource.
	 */
	public void broadcastError(String error, boolean isLogout) {
	    if ( error == null ) {
            error = MainActivity.getAppContext().getString(R.string.face_error);
	    }
		Intent intent = new Intent("com.selteza.android.facebook.session.error");
		intent.putExtra("message", error);
		intent.putExtra("logout", isLogout);
		MainActivity.getAppContext().sendBroadcast(intent);
	}
}
