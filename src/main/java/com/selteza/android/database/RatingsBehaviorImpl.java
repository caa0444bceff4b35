/*
 * Stores media ratings in one SQLite table, and each row holds enough of an item to rebuild it.
 * Rows are split by the media type ordinal in a subset column, and each instance lists and counts
 * only its own type. retreiveRatingsList pages through items at or above a rating, rebuilds typed
 * items, and passes them to the audio service or the playback controller. Each public method opens
 * the database itself and closes it before returning.
 */
package com.selteza.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.selteza.android.constants.Constants;
import com.selteza.android.mediaplayer.interfaces.IMediaContainer;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.source.MediaStoreQueryWrapper;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemDLNAAudio;
import com.selteza.android.structure.MediaItemDLNAImage;
import com.selteza.android.structure.MediaItemDLNAVideo;
import com.selteza.android.structure.MediaItemFBImage;
import com.selteza.android.structure.MediaItemFBVideo;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaItemUSBImage;
import com.selteza.android.structure.MediaItemUSBVideo;
import com.selteza.android.structure.MediaObject;

import java.io.File;

public class RatingsBehaviorImpl extends SQLiteOpenHelper implements
		IRatingsBehavior {
	/**
	 * Image preferences taken from the image playback controller. Picture rows read a stored
	 * rotation from them, keyed by file path.
	 */
	SharedPreferences mPreferences = null;
	private final String TAG = RatingsBehaviorImpl.class.getName();

	private static final String DATABASE_NAME = "videonratings.db";
	private static final int DATABASE_VERSION = 1;

	private static final String _ID = "_id";
	private static final String DISPLAY_NAME = "display_name";
	private static final String DEVICE_TYPE_COLUMN = "device_type";
	private static final String ALBUM = "album";
	private static final String ARTIST = "artist";
	private static final String DURATION = "duration";
	private static final String FILE_PATH = "file_path";
	private static final String THUMBNAIL = "thumbnail";
	private static final String IDENTIFIER_STRING = "identifier_string";
	private static final String CONTAINER_ID = "container_id";
	private static final String PLAYLIST_ID = "playlist_id";
	private static final String UUID = "uuid";
	private static final String RATING = "rating";
	private static final String SUBSET_TABLE = "subset_table";

	/**
	 * Select list for retreiveRatingsList, covering every column so the cursor-based item
	 * constructors can read any of them.
	 */
	private final String columns = _ID + ", " + DISPLAY_NAME + ", "
			+ DEVICE_TYPE_COLUMN + ", " + ALBUM + ", " + ARTIST + ", "
			+ DURATION + ", " + FILE_PATH + ", " + THUMBNAIL + ", "
			+ IDENTIFIER_STRING + ", " + CONTAINER_ID + ", " + PLAYLIST_ID
			+ ", " + UUID + ", " + RATING + ", " + SUBSET_TABLE;

	/**
	 * Shared handle reassigned by each public method; getCount uses it as it stands and needs it
	 * already open.
	 */
	private SQLiteDatabase db;
	private String table_name = "ratings";
	private Constants.MEDIA_TYPE table_type = null;

	public RatingsBehaviorImpl(Context context, Constants.MEDIA_TYPE type) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		table_type = type;
		// The cast expects the manager's image controller to be an ImagePlaybackController; any
		// other type throws ClassCastException here.
		mPreferences = ((PlaybackManager.ImagePlaybackController) PlaybackManager
				.getInstance(context).image()).mPreferences;
	}

	/**
	 * Loads rated items in pages of 10, sorted by display name. It stops when a page comes back
	 * short, when a query fails, or when the parent is no longer loading. For example, 23 matching
	 * rows give pages at offsets 0, 10 and 20; the third page holds 3 rows, so the loop ends.
	 */
	@Override
	public void retreiveRatingsList(int ratings, MediaObject parent,
			Context context, AudioSInterface audio_int, PlaybackManager.PlaybackController contr,
			MediaStoreQueryWrapper msqw) {
		db = this.getReadableDatabase();

		Intent i = new Intent("Media_object_updated");
		i.putExtra("ID", parent.getID());
		MediaItem item = null;
		int offset = 0;
		long page_size = 10;
		boolean stop = false;
		// Total of all rows of this media type, ignoring the rating filter; it is reported to the
		// container after each page.
		int return_size = getCount();
		while (!stop && continueThread(parent)) {
			Cursor mediacursor = null;
			try {
				mediacursor = db.rawQuery("select " + columns + " from "
						+ table_name + " where " + RATING + ">=? and "
						+ SUBSET_TABLE + "=? order by " + DISPLAY_NAME
						+ " asc limit ?,?", new String[] {
						"" + ratings,
						"" + table_type.ordinal(),
						"" + offset,
						"" + page_size });

				if (mediacursor != null) {
					int size = mediacursor.getCount();
					if (mediacursor.moveToFirst()) {
						do {
							int deviceTypeColumnID = mediacursor
									.getColumnIndexOrThrow(DEVICE_TYPE_COLUMN);
							// The stored ordinal indexes straight into DEVICE_TYPE, so that enum's
							// order must match the order used when rows were written.
							Constants.DEVICE_TYPE deviceType = Constants.DEVICE_TYPE.values()[mediacursor
									.getInt(deviceTypeColumnID)];
							item = null;
							switch (table_type) {
							case AUDIO:
								switch (deviceType) {
								case DLNA:
									item = new MediaItemDLNAAudio(mediacursor);
									break;
								case USB:
									item = new MediaItemUSBAudio(mediacursor);
									// A USB audio thumbnail path that no longer exists on disk is
									// replaced by album art looked up from the item's file path.
									if (((MediaItemUSBAudio) item)
											.getThumbnail() != null
											&& !new File(
													((MediaItemUSBAudio) item)
															.getThumbnail())
													.exists()) {

										((MediaItemUSBAudio) item)
												.setThumbnail(msqw
														.getAlbumArtFromFilePath(
																item.getFilePath(),
																context.getContentResolver()));
									}
									break;
								default:
									break;
								}
								// Audio items go to the audio service instead of the controller; a
								// failure there is logged and the loop carries on.
								try {
									audio_int.enqueueBrowsingItem(
											parent.getID(), item);
								} catch (Exception e) {
									Log.e(">>Service Error", "<<");
								}
								parent.hasAudio = true;
								break;
							case VIDEO:
								switch (deviceType) {
								case DLNA:
									item = new MediaItemDLNAVideo(mediacursor);
									break;
								case USB:
									item = new MediaItemUSBVideo(mediacursor);
									break;
								case FACEBOOK:
									item = new MediaItemFBVideo(mediacursor);
									break;
								default:
									break;
								}
								contr.enqueue(item, parent.getID());
								parent.hasVideo = true;
								break;
							case PICTURE:
								switch (deviceType) {
								case DLNA:
									item = new MediaItemDLNAImage(mediacursor);
									break;
								case USB:
									item = new MediaItemUSBImage(mediacursor);
									break;
								case FACEBOOK:
									item = new MediaItemFBImage(mediacursor);
									break;
								default:
									break;
								}
								// The saved rotation is looked up by file path and defaults to 0
								// when none is stored.
								if (mPreferences != null) {
									int initialRotation = mPreferences.getInt(
											item.getFilePath(), 0);
									item.setRotation(initialRotation);
								}
								contr.enqueue(item, parent.getID());
								parent.hasPictures = true;
								break;
							}
							// Only built items are added, so rows with an unhandled device type
							// are not added to the parent.
							if (item != null)
								parent.getSubItems().add(item);
						} while (mediacursor.moveToNext());
					}
					// A page shorter than page_size is the last one; otherwise the next query
					// starts one page further on.
					if (size < page_size)
						stop = true;
					else
						offset += page_size;
				}
				if (mediacursor != null && !mediacursor.isClosed())
					mediacursor.close();
			} catch (Exception e) {
				stop = true;
				if (mediacursor != null && !mediacursor.isClosed())
					mediacursor.close();
			}
			// The broadcast and sourceCompleted run after every page, including the last one and a
			// failed one.
			context.sendBroadcast(i);
			// The parent must also implement IMediaContainer, or this cast throws.
			IMediaContainer container = ((IMediaContainer) parent);
			container
					.sourceCompleted("VIDEONCOLLECTION", return_size);
		}
		db.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// device_type and subset_table hold enum ordinals; rating is compared with >= when
		// listing.
		String sql = "CREATE TABLE " + table_name + " (" + _ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + DISPLAY_NAME
				+ " TEXT NOT NULL, " + DEVICE_TYPE_COLUMN + " INTEGER, "
				+ ALBUM + " TEXT, " + ARTIST + " TEXT, " + DURATION + " TEXT, "
				+ FILE_PATH + " TEXT, " + THUMBNAIL + " TEXT, "
				+ IDENTIFIER_STRING + " TEXT, " + CONTAINER_ID + " TEXT, "
				+ PLAYLIST_ID + " INTEGER, " + UUID + " TEXT, " + RATING
				+ " INTEGER, " + SUBSET_TABLE + " INTEGER )";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards all stored ratings instead of migrating them.
		Log.w("Ratings", "Upgrading database, this will drop tables and recreate.");
		db.execSQL("DROP TABLE IF EXISTS " + table_name);
		onCreate(db);

	}

	/**
	 * Always adds a new row, even if the file path is already rated; update and remove act on
	 * every row with that path.
	 */
	@Override
	public void insert(MediaItem item, int new_rating) {
		db = this.getWritableDatabase();
		ContentValues args = new ContentValues();
		args.put(DISPLAY_NAME, item.getDisplayName());
		args.put(DEVICE_TYPE_COLUMN, item.getDeviceType().ordinal());
		args.put(ALBUM, item.getAlbum());
		args.put(ARTIST, item.getArtist());
		args.put(DURATION, item.getDuration());
		args.put(FILE_PATH, item.getFilePath());
		args.put(THUMBNAIL, item.getThumbnail());
		args.put(IDENTIFIER_STRING, item.getIdentifierString());
		args.put(CONTAINER_ID, item.getContainerID());
		args.put(PLAYLIST_ID, item.getmPlayListID());
		args.put(UUID, item.getID().toString());
		args.put(RATING, new_rating);
		// The media type ordinal places the row in a subset, which decides which instance lists
		// and counts it.
		args.put(SUBSET_TABLE, item.getMediaType().ordinal());
		db.insert(table_name, null, args);
		db.close();
	}

	/**
	 * Deletes every row with the item's file path, whatever its media type.
	 */
	@Override
	public void remove(MediaItem item) {
		db = this.getWritableDatabase();
		String where_clause = FILE_PATH + "=?";
		String[] where_args = { item.getFilePath() };
		db.delete(table_name, where_clause, where_args);
		db.close();
	}

	/**
	 * A rating above 0 overwrites the rating on all rows with this file path; 0 or less deletes
	 * those rows through remove. No row is created if none matches.
	 */
	@Override
	public void update(MediaItem item, int new_rating) {
		db = this.getWritableDatabase();
		String where_clause = FILE_PATH + "=?";
		String[] where_args = { item.getFilePath() };
		if (new_rating > 0) {
			ContentValues args = new ContentValues();
			args.put(RATING, new_rating);
			db.update(table_name, args, where_clause, where_args);
		} else {
			remove(item);
		}
		db.close();
	}

	/**
	 * Returns the rating of the first row matching the file path, or -1 when no row matches or the
	 * query throws.
	 */
	@Override
	public int getRating(MediaItem item) {
		db = this.getReadableDatabase();
		int rating = -1;
		Cursor mediacursor = null;
		try {
			mediacursor = db.query(table_name,
					new String[] { RATING }, FILE_PATH + "=?",
					new String[] { item.getFilePath() }, null, null, null);
		} catch (Exception e) {
			Log.e(TAG, "Exception ");
		}
		if (mediacursor != null && mediacursor.moveToFirst()) {
			int filter_column_index = mediacursor
					.getColumnIndexOrThrow(RATING);
			rating = mediacursor.getInt(filter_column_index);
		}
		if (mediacursor != null)
			mediacursor.close();
		db.close();
		return rating;
	}

	/**
	 * Paging continues only while the parent reports that it is loading its UI or a playlist.
	 */
	private boolean continueThread(MediaObject currentMediaObject) {

		boolean loading = false;

		if (currentMediaObject.isLoadingUI()
				|| currentMediaObject.isPlaylistLoading())
			loading = true;

		return loading;
	}

	/**
	 * Counts rows of this instance's media type through the shared db field. Any failure,
	 * including a null count, yields 0.
	 */
	public int getCount() {
		Cursor mediacursor = null;
		try {
			mediacursor = db
					.rawQuery("select count(*) as total_size from " + table_name
							+ " where " + SUBSET_TABLE + "=?",
							new String[] { table_type.ordinal() + "" });
		} catch (Exception e) {
			Log.e(TAG, "Exception ");
		}
		String return_size = null;
		try {
			if (mediacursor != null && mediacursor.moveToFirst()) {
				int tot_size_column_index = mediacursor
						.getColumnIndexOrThrow("total_size");
				return_size = mediacursor
						.getString(tot_size_column_index);
			}
			mediacursor.close();
		} catch (Exception e) {
			Log.e(TAG, ">> Error in getCount");
		}
		int retval = 0;
		try {
			retval = Integer.parseInt(return_size);
		} catch (Exception e) {
		}
		return retval;
	}
}
