/*
 * Serves search suggestions from the media database through the platform search framework.
 * onCreate builds the database helper and a matcher for the authority's suggestion-query path,
 * with or without a trailing query segment. query takes the search text from the last path
 * segment, runs querySuggestions once per media kind, and merges the six cursors in a fixed order:
 * tracks, albums, artists, videos, pictures, picture albums. Each cursor maps one table's name
 * column onto the suggestion columns the search framework reads. The insert, update, delete and
 * getType operations change nothing and return 0 or null.
 */
package com.selteza.android.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.selteza.android.mediaplayer.R;
import com.selteza.android.rmms.database.RmmsDbHelper;
import com.selteza.android.helpers.StringUtils;
import com.selteza.android.logging.Logger;

public class MediaProvider extends ContentProvider {
	/**
	 * Each constant selects the table, name column, key column, label and icon that
	 * querySuggestions uses.
	 */
	private enum ResultType {
		AUDIO_TRACK,
		AUDIO_ALBUM,
		AUDIO_ARTIST,
		VIDEO,
		PICTURE,
		PICTURE_ALBUM
	}

	private RmmsDbHelper dbHelper = null;
	private UriMatcher uriMatcher = null;

	private UriMatcher buildUriMatcher(Resources res) {
		UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
		String authority = res.getString(R.string.provider_authorities);
		// to get suggestions...
		matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, 2);
		// Both the bare path and the path plus one segment map to code 2, the only case that query
		// accepts.
		matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", 2);
		return matcher;
	}

	/**
	 * Returns null if the database throws SQLiteException; a kind the switch does not handle
	 * throws instead.
	 */
	private Cursor querySuggestions(String query, ResultType resultType) throws Exception {
		Cursor cursor = null;

		try {
			String primaryTable = "";
			String displayNameLabel = "";
			String dbColumnNameKey = "uri"; // default is uri. Column used to
											// locate actual asset.
			String dbColumnName = "";
			int icon = 0;

			String authority = getContext().getResources().getString(R.string.provider_authorities);

			switch (resultType) {
				case AUDIO_TRACK:
					displayNameLabel = getContext().getResources().getString(R.string.music_track);
					dbColumnName = "track_name";
					icon = R.drawable.ic_music;
					primaryTable = "audio";
					break;
				case AUDIO_ALBUM:
					displayNameLabel = getContext().getResources().getString(R.string.music_album);
					dbColumnName = "album_name";
					dbColumnNameKey = "album_key"; // use album_key column to
													// locate album
					icon = R.drawable.ic_music_album;
					primaryTable = "all_albums";
					break;
				case AUDIO_ARTIST:
					displayNameLabel = getContext().getResources().getString(R.string.music_artist);
					dbColumnName = "artist_name";
					dbColumnNameKey = "artist_name";
					icon = R.drawable.ic_music_artist;
					primaryTable = "all_artists";
					break;
				case VIDEO:
					displayNameLabel = getContext().getResources().getString(R.string.video);
					dbColumnName = "video_name"  ;
					icon = R.drawable.ic_videos;
					primaryTable = "videos";
					break;
				case PICTURE:
					displayNameLabel = getContext().getResources().getString(R.string.picture);
					dbColumnName = "photo_name";
					icon = R.drawable.ic_photos;
					primaryTable = "photos";
					break;
				case PICTURE_ALBUM:
					displayNameLabel = getContext().getResources().getString(R.string.picture_album);
					dbColumnName = "album_name";
					dbColumnNameKey = "album_name";
					icon = R.drawable.ic_photo_album;
					primaryTable = "all_photo_albums";
					break;
				default:
					throw new Exception("Unhandled resultType");
			}

			// authority and display label, separated by "::"
			String asReturnedSuggestIntentData = authority + ":"+ ":" + displayNameLabel;

			// The icon resource ids are written into the SQL as integer literals, so every row in
			// a cursor carries the same two icons.
			String icon1 = Integer.toString(R.drawable.ic_search_suggestion);
			String icon2 = Integer.toString(icon);
			// The aliases are the column names the search framework reads. ROWID becomes _id, the
			// id column that cursor-backed lists expect.
			String[] queryProjection = new String[] { "ROWID AS _id",
					icon1 + " AS " + SearchManager.SUGGEST_COLUMN_ICON_1,
					icon2 + " AS " + SearchManager.SUGGEST_COLUMN_ICON_2,
					dbColumnName + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_1, 
					"'"+ displayNameLabel + "' AS " + SearchManager.SUGGEST_COLUMN_TEXT_2,
					dbColumnName + " AS " + SearchManager.SUGGEST_COLUMN_QUERY,
					"'" + asReturnedSuggestIntentData + "' AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA,
					dbColumnNameKey + " AS " + SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
					};

			// match at the start of the name or at the start of any word in it
			 String where = dbColumnName + " like ? or " + dbColumnName + " like ?";	
			 // For the query "sun", the patterns are "sun%" and "% sun%", so "Sunset" and "Morning
			 // Sun" match but "Tsunami" does not. The text is bound as parameters, not spliced
			 // into the SQL.
			 String[] params = new String[] { query + "%", "% " + query + "%" };

			// No ordering is requested, so rows come back in whatever order the database returns
			// them.
			cursor = dbHelper.getReadableDatabase().query(primaryTable, queryProjection, where, params, null, null, null);

		} catch(SQLiteException ex) {
			Logger.logDebug("SQLite exception " + ex.getMessage());
		}

		return cursor;
	}

	// Implementing ContentProvider
	//===========================================================
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		// query needs both fields, and the platform calls query only after onCreate.
		dbHelper = new RmmsDbHelper(getContext());
		uriMatcher = buildUriMatcher(getContext().getResources());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		switch (uriMatcher.match(uri)) {
			case 2:
				// A path ending in "/" or with no segment after the suggestion path gives an empty
				// query. Its patterns "%" and "% %" then match every non-null name in each table.
				String query = uri.getPath().endsWith("/") || uri.getPathSegments().size() < 2 ? ""
						: uri.getLastPathSegment();

				// normalize the query string before handing it to the database layer
				query = StringUtils.stripDiacritics(query);

				// one cursor for each ResultType
				Cursor[] cursors = new Cursor[6];

				// If one lookup throws, the remaining slots stay null and only the cursors filled
				// before it carry rows.
				try {
					cursors[0] = querySuggestions(query, ResultType.AUDIO_TRACK);
					cursors[1] = querySuggestions(query, ResultType.AUDIO_ALBUM);
					cursors[2] = querySuggestions(query, ResultType.AUDIO_ARTIST);
					cursors[3] = querySuggestions(query, ResultType.VIDEO);
					cursors[4] = querySuggestions(query, ResultType.PICTURE);
					cursors[5] = querySuggestions(query, ResultType.PICTURE_ALBUM);

				} catch (Exception e) {
					Logger.logError("exception SearchRMMS");
				}

				return new MergeCursor(cursors);

			default:
				// Any URI other than the two suggestion paths is rejected.
				throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
