/*
 * Answers UPnP ContentDirectory browse and search requests from the Android MediaStore. browse
 * makes two passes over one request. queryItems fetches one page and turns each cursor row into a
 * DIDL item or container, and countItems repeats the query without paging or sort to get the
 * total. Both passes derive everything from the filter string in the same way: buildSelection and
 * extractSelectionArgs turn artist, album and date clauses into SQL placeholders and values,
 * classifyQuery picks a ContentType, and buildUri, getProjection and buildSortOrder choose table,
 * columns and order. Album, video-bucket and photo-bucket containers are also registered in the
 * shared MediaTree singleton under their generated IDs.
 */
package com.selteza.android.dlnaserver;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Genres;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.selteza.android.browse.MediaStoreHelper;
import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.DlnaItemFactory;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaItemUSBImage;
import com.selteza.android.structure.MediaItemUSBVideo;
import com.selteza.android.structure.MediaSource;

import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Album;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.container.MusicAlbum;
import org.jupnp.support.model.container.MusicArtist;
import org.jupnp.support.model.container.MusicGenre;
import org.jupnp.support.model.container.PhotoAlbum;

/**
 * Holds only static methods and no state of its own; each query reads the ContentResolver through
 * MainActivity's application context, so that context must exist before any call.
 */
public class ContentDirectoryQuery
{
	

	// build URI of data from Media Store according to the current content type, offset and limit
	private static Uri buildUri(ContentType c_type, 
			long p_firstResult, long p_maxResults, String p_genre)
	{
		Uri l_uri = null;
		// Several content types share one table and differ only in projection and selection. The
		// genre-scoped types read the members of a single genre, whose ID is looked up from the
		// genre name taken from the filter.
		switch (c_type) 
		{
		case MUSIC_ALL:
		case MUSIC_ARTIST_ALL:
		case MUSIC_ALBUM:
		case MUSIC_ARTIST_ALBUM:
		case MUSIC_ARTIST:
			l_uri = Media.EXTERNAL_CONTENT_URI;
			break;
		case MUSIC_GENRE_ALL:
		case MUSIC_GENRE_ARTIST_ALL:
		case MUSIC_GENRE_ARTIST_ALBUM_ALL:
		case MUSIC_GENRE_ARTIST_ALBUM:
		case MUSIC_GENRE_ARTIST:
			l_uri = Genres.Members.getContentUri("external",
					MediaStoreHelper.getGenreId(p_genre, MainActivity.getAppContext().getContentResolver()));
			break;
		case MUSIC_GENRE:
			l_uri = Genres.EXTERNAL_CONTENT_URI;
			break;
		case VIDEO_ALL:
		case VIDEO_BY_DATE:
		case VIDEO_ALBUM:
			l_uri = Video.Media.EXTERNAL_CONTENT_URI;
			break;
		case PHOTO_ALL:
		case PHOTO_BY_DATE:
		case PHOTO_ALBUM:
			l_uri = Images.Media.EXTERNAL_CONTENT_URI;
			break;
		case MUSIC_PLAYLIST:
			l_uri = Playlists.EXTERNAL_CONTENT_URI;
			break;
			// UNKNOWN and any other unlisted type leave the URI null, and the paging step below is
			// then skipped.
			default:
				break;
		}
		// Paging travels as a limit query parameter of the form offset,count, so firstResult 20
		// and maxResults 10 give limit=20,10. countItems passes 0 and 0, so its URI carries no
		// limit.
		if (l_uri != null && (p_firstResult > 0 || p_maxResults > 0)) {
			return l_uri.buildUpon().appendQueryParameter("limit", p_firstResult+","+p_maxResults).build();
		}
		return l_uri;

	}
	
	// classify a UPnP request
	private static ContentType classifyQuery(String p_filter, String p_selection)
	{
		// Genre comes from the filter text, but artist and album presence is read back from the
		// SQL selection, so that selection must be built from the same filter before this call.
		// p_filter must not be null.
		boolean l_containGenre = (extractGenre(p_filter) != null);
		boolean l_containArtist = (p_selection != null && p_selection.contains("artist=?"));
		boolean l_containAlbum = (p_selection != null && p_selection.contains("album=?"));
		
		// Tests run top to bottom and the first matching upnp:class clause wins; inside each
		// branch the most specific combination is checked first. An audio filter with upnp:genre =
		// "Rock" and upnp:artist = "X" gives MUSIC_GENRE_ARTIST_ALL, while one with only an album
		// clause falls through to MUSIC_ALL.
		if (p_filter.contains("upnp:class derivedfrom \"object.item.audioItem\"") || 
				p_filter.contains("upnp:class derivedfrom \"object.item.audioItem.musicTrack\"")) {
			if (l_containGenre && l_containArtist && l_containAlbum) {
				return ContentType.MUSIC_GENRE_ARTIST_ALBUM_ALL;
			} else 
			if (l_containGenre && l_containArtist) {
				return ContentType.MUSIC_GENRE_ARTIST_ALL;
			} else 
			if (l_containGenre) {
				return ContentType.MUSIC_GENRE_ALL;
			} else 
			if (l_containArtist) {
				return ContentType.MUSIC_ARTIST_ALL;
			} 
			return ContentType.MUSIC_ALL;
		} else if (p_filter.contains("upnp:class derivedfrom \"object.container.album.musicAlbum\"")) {
			if (l_containGenre && l_containArtist) {
				return ContentType.MUSIC_GENRE_ARTIST_ALBUM;
			} else 
			if (l_containArtist) {
				return ContentType.MUSIC_ARTIST_ALBUM;
			}
			return ContentType.MUSIC_ALBUM;
		} else if (p_filter.contains("upnp:class derivedfrom \"object.container.person.musicArtist\"")) {
			if (l_containGenre) {
				return ContentType.MUSIC_GENRE_ARTIST;
			} 
			return ContentType.MUSIC_ARTIST;
		} else if (p_filter.contains("upnp:class derivedfrom \"object.container.genre.musicGenre\"")) {
			return ContentType.MUSIC_GENRE;
		} else if (p_filter.contains("upnp:class derivedfrom \"object.container.playlistContainer\"")) {
			return ContentType.MUSIC_PLAYLIST;
		} else if (p_filter.contains("upnp:class derivedfrom \"object.item.videoItem\"")) {
			// BY_DATE needs both bounds; with only one, the request counts as VIDEO_ALL, although
			// buildSelection still adds that single bound to the selection.
			if (p_filter.contains("dc:date >=") &&
					p_filter.contains("dc:date <=")) {
				return ContentType.VIDEO_BY_DATE;
			} else {
				return ContentType.VIDEO_ALL;
			}
		} else if (p_filter.contains("upnp:class derivedfrom \"object.container.album.videoAlbum\"")) {
			return ContentType.VIDEO_ALBUM;
		} else if (p_filter.contains("upnp:class derivedfrom \"object.item.imageItem\"")) {
			if (p_filter.contains("dc:date >=") &&
					p_filter.contains("dc:date <=")) {
				return ContentType.PHOTO_BY_DATE;
			} else {
				return ContentType.PHOTO_ALL;
			}
		} else if (p_filter.contains("upnp:class derivedfrom \"object.container.album.photoAlbum\"")) {
			return ContentType.PHOTO_ALBUM;
		}

		// Unmatched filters give UNKNOWN, which leads to a null URI and a null projection.
		return ContentType.UNKNOWN;
	}

	/** 
	 * Browse items by current content type and sorting criterion.
	 * Query media store to get actual data according to given offset and limit
	 * 
	 * @param objectID The object ID to be browsed
	 * @param filter Search criteria for the query
	 * @param parentID Parent ID for the object
	 * @param firstResult First result for query (used for pagination)
	 * @param maxResults Max number of results for pagination
	 * @param orderBy Sorting criterion
	 * @return The items found within the range given by firstResult 
	 * and maxResults, and the total number of matching items.
	 */
	public static SearchPage browse(String objectID, String filter, String parentID,
			long firstResult, long maxResults, SortCriterion[] orderBy)
	{
		// Items and total come from two separate MediaStore queries built from the same filter, so
		// the total counts every match while items holds at most one page.
		SearchPage result = new SearchPage();  
		result.items = queryItems(filter, parentID, firstResult, maxResults, orderBy);
		result.totalMatches = countItems(filter, parentID);
		return result;
	}
	
	private static String buildSortOrder(ContentType contentType, SortCriterion[] criterions)
	{
		String sortOrder = "";

		// Album listings always sort by bucket name and ignore the requested criteria, since their
		// rows are grouped buckets.
		if (contentType == ContentType.VIDEO_ALBUM) {
			return "bucket_display_name asc";
		} else if (contentType == ContentType.PHOTO_ALBUM) {
			return "bucket_display_name asc";
		} else {
			// Here criterions must not be null. Each recognised criterion maps to a column, so
			// dc:title ascending followed by dc:date descending gives "title asc, date desc", or
			// "name asc, date desc" for MUSIC_GENRE, whose rows have name instead of title. An
			// empty array gives an empty string.
			for (SortCriterion criterion : criterions) {
				if (sortOrder.length() > 0) {
					sortOrder += ", ";
				}
				if ("dc:title".equals(criterion.getPropertyName())) {
					if (contentType == ContentType.MUSIC_GENRE) {
						sortOrder += "name" + (criterion.isAscending()?" asc":" desc");
					} else {
						sortOrder += "title" + (criterion.isAscending()?" asc":" desc");
					}
				} else if ("dc:date".equals(criterion.getPropertyName())) {
					sortOrder += "date" + (criterion.isAscending()?" asc":" desc");
				} else {
					// Unknown properties are only logged and add no column.
					Logger.logDebug("Unrecognized property: "+criterion.getPropertyName());
				}
			}
			return sortOrder;
		}
	}
	
	private static String extractGenre(String filter)
	{
		// The lazy group stops at the first closing quote, so a filter holding upnp:genre = "Jazz"
		// and upnp:artist = "Miles" yields Jazz. A null filter, or one without a genre clause,
		// returns null.
		Pattern pattern = Pattern.compile("upnp:genre = \"(.*?)\"");
		if (filter != null && filter.matches(".*upnp:genre = \".*\".*")) {  
			Matcher decoded = pattern.matcher(filter);  
			if (decoded.find()) {  
				return decoded.group(1);  
			}
		}
		return null;
	}
	
	/**
	 * Query content from Media Store
	 */
	public static Vector<DIDLObject> queryItems(String filter, String parentID,
			long firstResult, long maxResults, SortCriterion[] orderBy)
	{
		Vector<DIDLObject> allItems = new Vector<DIDLObject>();
		ContentResolver cr = MainActivity.getAppContext().getContentResolver();
		Cursor cursor = null;
		// Selection, arguments, type, genre, URI, projection and sort are derived exactly as
		// countItems derives them, which keeps the page and the total consistent.
		String selection = buildSelection(filter);
		String selectArgs[] = extractSelectionArgs(filter);
		ContentType contentType = classifyQuery(filter, selection);
		String genre = extractGenre(filter);
		Uri uri = buildUri(contentType, firstResult, maxResults, genre); 
		String projection[] = getProjection(contentType); 

		String sortOrder = buildSortOrder(contentType, orderBy); 

		try {
			// The limit in the URI already restricts rows to the requested page, so every cursor
			// row here is converted.
			cursor = cr.query(uri, projection, selection, selectArgs, sortOrder);
			if (cursor != null) {
				int count = cursor.getCount();
				// Each row is handled in its own try block, so a row that fails to convert is
				// logged and skipped while the rest of the page is still returned.
				for (int i = 0; i < count; i++) {
					cursor.moveToPosition(i);

					switch (contentType) {
					case MUSIC_ALL:
					case MUSIC_ARTIST_ALL:
					case MUSIC_GENRE_ALL:
					case MUSIC_GENRE_ARTIST_ALL:
					case MUSIC_GENRE_ARTIST_ALBUM_ALL: {
						try {
							// Track rows become DIDL items; album art is looked up with the
							// track's album ID turned into a string.
							MediaItemUSBAudio item = new MediaItemUSBAudio(cursor, true);
							// now get the album art
							item.setThumbnailPath(MediaStoreHelper.getAlbumArt(""+item.getAlbumId(), cr));
							allItems.add(DlnaItemFactory.createItem((MediaItem) item, "", ""));
						} catch (Exception e) {
							Logger.logError(e.toString());
						}

						break;

					}
					case MUSIC_ALBUM:
					case MUSIC_ARTIST_ALBUM:
					case MUSIC_GENRE_ARTIST_ALBUM: {
						try {
							String albumField= "album";
							String albumKeyField = "album_key";

							if (contentType == ContentType.MUSIC_ALBUM) {
								albumField = "album";
								albumKeyField = Media.ALBUM_KEY;
							} else if (contentType == ContentType.MUSIC_ARTIST_ALBUM) {
								albumField = "album";
								albumKeyField = Media.ALBUM_KEY;
							} else if (contentType == ContentType.MUSIC_GENRE_ARTIST_ALBUM) {
								albumField = "album";
								albumKeyField = Media.ALBUM_KEY;
							} 

							// Album name and key are read from the distinct album projection.
							String album = cursor.getString(cursor
									.getColumnIndex(albumField));
							String albumKey = cursor.getString(cursor
									.getColumnIndex(albumKeyField));
							// The ID hashes the album name with the genre, the selection and its
							// arguments, so one album listed under different artists or genres
							// gets different IDs. If hashing throws, the raw text becomes the ID.
							StringBuilder buf = new StringBuilder("Music Album " + album);
							buf.append(genre==null?"":genre);

							String id;
							if (selection != null) {
								buf.append(selection);
								for (String s : selectArgs) {
									buf.append(s);
								}
							}
							try {
								id = HexDigest.sha1Hex(buf.toString());
							} catch (Exception e) {
								id = buf.toString();
							}
							// Each container gets parent 0 and a child count of 1.
							allItems.add(new Container(id, "0",
									album, "", MusicAlbum.CLASS, 1));
							// The MediaSource stored in MediaTree under the same ID tells later
							// requests how to open this album: by album key for all albums, by
							// album name plus artist for an artist's albums, or by one
							// genre@@artist@@album string in the genre branch.
							MediaTree l_mediaTree = MediaTree.getInstance();
							MediaSource l_tmpSource = new MediaSource(MediaType.AUDIO, ItemKind.ALBUM);
							l_tmpSource.setTitle(album);
							if (contentType == ContentType.MUSIC_ALBUM) {
								l_tmpSource.setUrl(albumKey);
								l_tmpSource.setFlowPath(BrowseRoot.ROOT_SOURCE_MUSIC_ALL_ALBUMS_ALBUM);
							} else if (contentType == ContentType.MUSIC_ARTIST_ALBUM) {
								// The artist is the first selection argument because the artist
								// placeholder and its value are always placed first.
								String artist = selectArgs[0];
								l_tmpSource.setUrl(album);
								l_tmpSource.setPath(artist);
								l_tmpSource.setFlowPath(BrowseRoot.ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST_ALBUM);
							} else if (contentType == ContentType.MUSIC_GENRE_ARTIST_ALBUM) {
								String artist = selectArgs[0];
								l_tmpSource.setUrl(genre+"@@"+artist+"@@"+album);
								l_tmpSource.setFlowPath(BrowseRoot.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM);
							}
							l_mediaTree.putNode(id, l_tmpSource);
						} catch (Exception e) {
							Logger.logError(e.toString());
						}

						break;
					}

					case MUSIC_ARTIST:
					case MUSIC_GENRE_ARTIST: {
						try {
							String artistField = "artist";

							if (contentType == ContentType.MUSIC_ARTIST) {
								artistField = "artist";
							} else if (contentType == ContentType.MUSIC_GENRE_ARTIST) {
								artistField = "artist";
							} 

							String artist = cursor.getString(cursor.getColumnIndex(artistField));

							// Artist IDs follow the same hashing scheme as albums, but artists are
							// not registered in MediaTree.
							StringBuilder buf = new StringBuilder("Music Artist " + artist);
							String id;
							if (selection != null) {
								buf.append(selection);
								for (String s : selectArgs) {
									buf.append(s);
								}
							}
							try {
								id = HexDigest.sha1Hex(buf.toString());
							} catch (Exception e) {
								id = buf.toString();
							}
							allItems.add(new Container(id, "0",
									artist, "", MusicArtist.CLASS, 1));

						} catch (Exception e) {
							Logger.logError(e.toString());
						}

						break;
					}

					case MUSIC_GENRE: {
						try {
							String name = cursor.getString(cursor.getColumnIndex("name"));
							// Genre IDs depend only on the genre name, so they stay the same
							// whatever other clauses the filter holds.
							String id = "Music Genre " + name;
							try {
								id = HexDigest.sha1Hex(id);
							} catch (Exception e) {
								// keep the unhashed id
							}
							allItems.add(new Container(id, "0",
									name, "", MusicGenre.CLASS, 1));

						} catch (Exception e) {
							Logger.logError(e.toString());
						}

						break;
					}

					case VIDEO_ALL:
					case VIDEO_BY_DATE: {
						try {
							// Video rows go straight to DIDL items with empty extra paths.
							MediaItemUSBVideo item = new MediaItemUSBVideo(cursor, true);
							allItems.add(DlnaItemFactory.createItem((MediaItem) item, "", ""));
						} catch (Exception e) {
							Logger.logError(e.toString());
						}

						break;
					}

					case VIDEO_ALBUM: {
						try {
							// bucketName and bucketId are aliases from the grouped video
							// projection, and each row stands for one bucket.
							String album = cursor.getString(cursor.getColumnIndex("bucketName"));
							String id = "Video Bucket Name " + album;
							try {
								id = HexDigest.sha1Hex(id);
							} catch (Exception e) {
								// keep the unhashed id
							}
							allItems.add(new Container(id, "0",
									album, "", Album.CLASS, 1));
							MediaTree l_mediaTree = MediaTree.getInstance();
							MediaSource l_tmpSource = new MediaSource(MediaType.VIDEO, ItemKind.FOLDER);
							l_tmpSource.setTitle(album);
							// The bucket ID is stored as the URL; getColumnIndexOrThrow makes this
							// row fail and be skipped if the alias is absent.
							l_tmpSource.setUrl(cursor.getString(cursor
									.getColumnIndexOrThrow("bucketId")));
							l_tmpSource.setFlowPath(BrowseRoot.ROOT_SOURCE_VIDEO_ALBUMS_ALBUM);
							l_mediaTree.putNode(id, l_tmpSource);
						} catch (Exception e) {
							Logger.logError(e.toString());
						}

						break;

					}

					case PHOTO_ALL:
					case PHOTO_BY_DATE: {
						try {
							MediaItemUSBImage item = new MediaItemUSBImage(cursor, true);
							String path = item.getFilePath();
							//получим thumbnail
							String thumbnailPath = MediaStoreHelper.getThumbnailPath(path, cr);
							item.setThumbnailPath(thumbnailPath);
							// The image's file path is passed as both path arguments to the
							// factory.
							allItems.add(DlnaItemFactory.createItem((MediaItem) item, path, path));
						} catch (Exception e) {
							Logger.logError(e.toString());
						}

						break;
					}

					case PHOTO_ALBUM: {
						try {
							// Photo buckets follow the video-bucket scheme with a different ID
							// prefix and the PICTURE media type.
							String album = cursor.getString(cursor.getColumnIndex("bucketName"));
							String id = "Photo Bucket Name " + album;
							try {
								id = HexDigest.sha1Hex(id);
							} catch (Exception e) {
								// keep the unhashed id
							}
							allItems.add(new Container(id, "0",
									album, "", PhotoAlbum.CLASS, 1));
							MediaTree l_mediaTree = MediaTree.getInstance();
							MediaSource l_tmpSource = new MediaSource(MediaType.PICTURE, ItemKind.FOLDER);
							l_tmpSource.setTitle(album);
							l_tmpSource.setUrl(cursor.getString(cursor
									.getColumnIndexOrThrow("bucketId")));
							l_tmpSource.setFlowPath(BrowseRoot.ROOT_SOURCE_PICTURE_ALBUMS_ALBUM);
							l_mediaTree.putNode(id, l_tmpSource);

						} catch (Exception e) {
							Logger.logError(e.toString());
						}

						break;

					}
					default:
						break;
					}
				}
			}
		} catch (Exception e) {
			// A failing query is logged and the entries collected so far are returned; the finally
			// block closes the cursor in both cases.
			Logger.logError("Exception: "+e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return allItems;
	}

	private static String[] getProjection(ContentType contentType) {
		String projection[] = null;
		switch (contentType) {
			case MUSIC_ALL:
			case MUSIC_ARTIST_ALL: {
				// SQLite divides the duration in milliseconds by 1000 and formats it as
				// hours-minutes-seconds, so 3725000 ms becomes 3725 s and then 01-02-05.
				projection = new String[] {
					Media._ID
					, Media.ALBUM_ID
					, Media.TITLE
					, Media.DURATION
					, Media.DATA
					, Media.ALBUM
					, Media.ARTIST
					, "strftime(\"%H-%M-%S\", (" + Media.DURATION + "/1000), \"unixepoch\") as formatted_duration"
				};
				break;
			}
			// The genre-member types use the same columns as the plain track list.
			case MUSIC_GENRE_ALL:
			case MUSIC_GENRE_ARTIST_ALL:
			case MUSIC_GENRE_ARTIST_ALBUM_ALL: 
			{
				projection = new String[] {
					Media._ID
					, Media.ALBUM_ID
					, Media.TITLE
					, Media.DURATION
					, Media.DATA
					, Media.ALBUM
					, Media.ARTIST
					, "strftime(\"%H-%M-%S\", ("+Media.DURATION+"/1000), \"unixepoch\") as formatted_duration"
				};
				break;
			}
			case MUSIC_ALBUM:
			case MUSIC_ARTIST_ALBUM: {
				// distinct applies to the whole row, giving one row per album key and album name
				// pair.
				projection= new String[] {
						"distinct "+Media.ALBUM_KEY
						, "album"};
				break;
			}
			case MUSIC_GENRE_ARTIST_ALBUM: {
				projection= new String[] {
						"distinct "+Media.ALBUM_KEY
						, "album"};
				break;
			}
			case MUSIC_ARTIST: {
				// One row per distinct artist key and artist name.
				projection = new String[] {"distinct "+"artist_key","artist"};
				break;
			}
			case MUSIC_GENRE_ARTIST: {
				projection = new String[] {
						"distinct "+"artist_key"
						, "artist"
				};
				break;
			}
			case MUSIC_GENRE: {
				projection = new String[] {"distinct _id","name"};
				break;
			}
			case VIDEO_ALL:
			case VIDEO_BY_DATE: {
				// The video date taken, in milliseconds, becomes a year-month-day string aliased
				// date, the same name the date sort and the date>= and date<= selections use.
				projection = new String[] {
					Video.Media.TITLE,
					Video.Media.ALBUM,
					Video.Media.ARTIST,
					Video.Media.DURATION,
					Video.Media.DATA,
					"strftime(\"%H-%M-%S\", ("+Video.Media.DURATION+"/1000), \"unixepoch\") as formatted_duration"
					, "strftime(\"%Y-%m-%d\", ("+Video.Media.DATE_TAKEN+"/1000), \"unixepoch\") as date"
				};
				break;
			}
			case VIDEO_ALBUM: {
				// This one string expands into three columns; with the GROUP BY from
				// buildSelection, COUNT(*) gives the number of videos in each bucket.
				projection = new String[] {
						"COUNT(*) as items, "+Video.Media.BUCKET_DISPLAY_NAME+" as bucketName, "+
						Video.Media.BUCKET_ID+" as bucketId"
					};
				break;
			}
			case PHOTO_ALL:
			case PHOTO_BY_DATE: {
				// Photo dates are formatted the same way as video dates, under the same date
				// alias.
				projection = new String[] {
					Images.Media._ID
					, Images.Media.TITLE
					, Images.Media.DATA
					, "strftime(\"%Y-%m-%d\", ("+Images.Media.DATE_TAKEN+"/1000), \"unixepoch\") as date"
				};
				break;
			}
			case PHOTO_ALBUM: {
				projection = new String[] {
						"COUNT(*) as items, "+Images.Media.BUCKET_DISPLAY_NAME+" as bucketName, "+
						Images.Media.BUCKET_ID+" as bucketId"
					};
				break;
			}
			// Other types keep a null projection.
			default:
				break;
		}
		return projection;
	}
	
	private static int countItems(String filter, String parentID) {
		ContentResolver cr = MainActivity.getAppContext().getContentResolver();
		Cursor cursor = null;
		String selection = buildSelection(filter);
		String selectArgs[] = extractSelectionArgs(filter);
		ContentType contentType = classifyQuery(filter, selection);
		int count = 0;
		// The same derivations as queryItems are used, but without paging or sort, so the row
		// count is the total number of matches. With distinct or grouped projections this counts
		// albums, artists, genres or buckets rather than files. Errors are logged and give 0.
		Uri uri = buildUri(contentType, 0, 0, extractGenre(filter)); 
		String projection[] = getProjection(contentType); 
		try {
			cursor = cr.query(uri, projection, selection, selectArgs, null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			Logger.logError("Exception: "+e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return count;
	}
	
	private static String buildSelection(String filter)
	{
		StringBuilder selections = new StringBuilder();
		// The unbalanced parentheses rely on the selection being wrapped in parentheses in the
		// WHERE clause, producing (bucket_id!=0) GROUP BY (bucket_id) and one row per bucket with
		// a non-zero ID. No arguments are added in this case.
		if (filter.contains("upnp:class derivedfrom \"object.container.album.videoAlbum\"")) {
			selections.append("bucket_id!=0) GROUP BY ( bucket_id");
		} else if (filter.contains("upnp:class derivedfrom \"object.container.album.photoAlbum\"")) {
			selections.append("bucket_id!=0) GROUP BY ( bucket_id");
		} else {  
			// Placeholders are joined with and in a fixed order: artist, album, date from, date
			// to. For upnp:artist = "A" and upnp:album = "B" the result is artist=? and album=?.
			if (filter.matches(".*upnp:artist = \".*\".*")) {
				if (selections.length()>0) selections.append(" and ");
				selections.append("artist=?");
			}
			if (filter.matches(".*upnp:album = \".*\".*")) {
				if (selections.length()>0) selections.append(" and ");
				selections.append("album=?");
			}
			if (filter.matches(".*dc:date >= \".*\".*")) {
				if (selections.length()>0) selections.append(" and ");
				selections.append("date>=?");
			}
			if (filter.matches(".*dc:date <= \".*\".*")) {
				if (selections.length()>0) selections.append(" and ");
				selections.append("date<=?");
			}
		}
		// No recognised clause gives null, meaning no WHERE filter at all.
		return selections.length()>0?selections.toString():null;
	}
	
	private static String[] extractSelectionArgs(String filter) 
	{
		Pattern artist = Pattern.compile("upnp:artist = \"(.*?)\"");  
		Pattern album = Pattern.compile("upnp:album = \"(.*?)\"");  
		// The date patterns begin with a greedy .*, so if a bound appears more than once the last
		// value is captured, while artist and album capture the first.
		Pattern dateFrom = Pattern.compile(".*dc:date >= \"(.*?)\".*");  
		Pattern dateTo = Pattern.compile(".*dc:date <= \"(.*?)\".*");  
		ArrayList<String> selectArgs = new ArrayList<String>();
		String[] selectionArgs = null;
		// Each value is added under the same test buildSelection uses for its placeholder, so the
		// count and order of the arguments match the placeholders.
		if (filter.matches(".*upnp:artist = \".*\".*")) {  
			Matcher decoded = artist.matcher(filter);  
			if (decoded.find()) {  
				selectArgs.add(decoded.group(1)); 
			}  
		}  
		if (filter.matches(".*upnp:album = \".*\".*")) {  
			Matcher decoded = album.matcher(filter);  
			if (decoded.find()) {  
				selectArgs.add(decoded.group(1)); 
			}
		}
		if (filter.matches(".*dc:date >= \".*\".*")) {  
			Matcher decoded = dateFrom.matcher(filter);  
			if (decoded.find()) {  
				selectArgs.add(decoded.group(1)); 
			}
		}
		if (filter.matches(".*dc:date <= \".*\".*")) {  
			Matcher decoded = dateTo.matcher(filter);  
			if (decoded.find()) {  
				selectArgs.add(decoded.group(1)); 
			}
		}
		// No values give null rather than an empty array, matching the null selection.
		if (selectArgs.size() > 0) {
			selectionArgs = new String[selectArgs.size()];
			for (int i=0; i<selectArgs.size(); i++) {
				selectionArgs[i] = selectArgs.get(i);
			}
		}
		return selectionArgs;
	}
}
