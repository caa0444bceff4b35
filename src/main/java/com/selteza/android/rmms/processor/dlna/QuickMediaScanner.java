/*
 * Pages through the device media store for one media category and streams the rows to the
 * request's listener as media objects, ten rows at a time. execute picks the projection, sort
 * order and media type from the scan task's category, optionally limits the query to rows added
 * since the stored last-scan time, and calls queryPage repeatedly. queryPage turns each row into
 * an audio, video, image or playlist item and reports the total row count and the next offset.
 * Genre names are loaded into genreNames once per run before any audio row is converted, and
 * cancel is honoured between pages.
 */
package com.selteza.android.rmms.processor.dlna;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.selteza.android.browse.MediaStoreHelper;
import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.rmms.query.QueryCommand;
import com.selteza.android.rmms.request.SourceScanTask;
import com.selteza.android.rmms.type.MediaTypes.MediaCategory;
import com.selteza.android.structure.MediaItemUSB;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaItemUSBImage;
import com.selteza.android.structure.MediaItemUSBVideo;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

public class QuickMediaScanner implements Job {
	private QueryCommand processorContext;
	/**
	 * Paging state returned by queryPage: nextOffset is the offset for the following query, count
	 * the rows actually read in this page, and total the row count from countRows for the same
	 * selection; the loop in execute stops once nextOffset reaches total.
	 */
	private class ScanPage {
		int nextOffset;
		int count;
		int total;
	}
	private MediaStoreHelper mediaHelper;
	private boolean cancelled = false;
	private Uri genresUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
	/**
	 * Genre id to genre name, filled by loadGenres at the start of execute and searched by
	 * findGenreName; ids are kept as strings and parsed back to integers when building member
	 * URIs.
	 */
	HashMap<String, String> genreNames = new HashMap<String, String>();
	/**
	 * True when the scanned source reports itself available; execute then restricts the query to
	 * rows added after the last stored scan time.
	 */
	private boolean quickScan = false;
	
	public QuickMediaScanner(QueryCommand processorContext) {
		this.processorContext = processorContext;
	}
	
	   /**
	    * Finds the genre of one audio row by querying each known genre's member table for that
	    * audio id, returning the name of the first genre with a match, or null when none matches.
	    * This costs one query per genre per track, and a non-numeric genre id ends the whole
	    * search with null.
	    */
	   private String findGenreName(ContentResolver cr, String id) {
	        Cursor cursor = null;
	        try {
	            for (String current : genreNames.keySet()) {
	                cursor = cr.query(MediaStore.Audio.Genres.Members.getContentUri("external", Integer.parseInt(current)),
	                                  new String [] {MediaStore.Audio.Media._ID}, MediaStore.Audio.Media._ID + " =" + id,
	                                  null, null);
	                if (cursor.getCount() != 0) {
	                    // Returning here leaves the still-open cursor to the finally block to
	                    // close.
	                    return genreNames.get(current);                
	                }
	                cursor.close();
	            }
	        } catch (NumberFormatException ex) {
	            Logger.logDebug("Invalid genreId::", ex);
	        } finally {
	            if (cursor != null && !cursor.isClosed())
	                cursor.close();
	        }
	        return null;
	    }

	    /**
	     * Reads every genre id and name into genreNames; any failure is printed and leaves the map
	     * holding the rows read before it.
	     */
	    private void loadGenres (ContentResolver cr) {
	        Cursor cursor = null;
	        try {
	            cursor = cr.query(genresUri, new String [] {MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null, null);
	            cursor.moveToFirst();
	            while (cursor.isAfterLast() == false) {
	                genreNames.put(cursor.getString(0), cursor.getString(1));
	                cursor.moveToNext();
	            }
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        } finally {
	            if (cursor != null && !cursor.isClosed())
	                cursor.close();
	        }
	    }
	    
	@Override
	public QueryCommand getRequest() {
		return processorContext;
	}

	/**
	 * Reads one page of rows for the given type, appends converted items to list, and returns the
	 * page's total, count and next offset; unsupported types give null. Example with pageLimit 10
	 * and nextOffset 20: the URI gets limit=20,10, rows 20 to 29 are read and result.nextOffset is
	 * 30.
	 */
	private ScanPage queryPage(MediaType type, ContentResolver contentResolver, String selection, String[] selectionArgs, String sortOrder, long pageLimit, String[] projection, long nextOffset, 
			Vector<MediaObject> list) {
		String artist,track,genre, playlistId, album,id, thumbPath, date;
		Cursor cursor=null;
		Uri uri = null;
		ScanPage result = new ScanPage();
			
		switch (type) {
			case AUDIO: uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI; break;
			case VIDEO: uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI; break;
			case PICTURE: uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI; break;
			case PLAYLIST: uri = android.provider.MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI; break;
			default: return null;
		}
		// total is counted with the same selection but without the limit, so it is the size of the
		// whole result, not of this page.
		result.total = mediaHelper.countRows(contentResolver, selection, selectionArgs, sortOrder, projection, uri);
		// Set before the query, so a failed query or a null cursor still moves the caller past
		// this page.
		result.nextOffset = (int) (nextOffset + pageLimit);
		
		try {
			Uri pagedUri = uri.buildUpon().appendQueryParameter("limit", nextOffset + ","
					+ pageLimit).build();

			try {
				cursor = contentResolver.query(pagedUri, projection, selection, selectionArgs, sortOrder);
			} catch (Exception ex) {
				// A failed query leaves cursor null, so this page adds nothing and count stays 0.
				Logger.logError("Exception ");
			}
			
			if (cursor != null) {
					result.count = cursor.getCount();
				    for (int i = 0; i < result.count; i++) {
				    	cursor.moveToPosition(i);
				    	MediaItemUSB mSource;
				         switch (type) {
							case PICTURE:
								 mSource = new MediaItemUSBImage(); 
								 
								 String itemTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
								 String itemPath =cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
								 album =cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
								 String sAlbumId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
								 id = cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID));
								 // date is the alias produced by the strftime expression in
								 // execute's projection, a YYYY-MM-DD string taken from
								 // DATE_TAKEN.
								 date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
				    		     
								 ((MediaItemUSBImage) mSource).setDate(date);
								 thumbPath = MediaStoreHelper.getThumbnailPath(id, contentResolver);

				    			 mSource.setTitle(itemTitle);
				    			 mSource.setFilePath(itemPath);
				    			 mSource.setThumbnailPath(thumbPath);
				    			 ((MediaItemUSBImage) mSource).setAlbumPath(sAlbumId);
				    			 ((MediaItemUSBImage) mSource).setAlbum(album);
				    			 mSource.loadThumbnail();
								 list.add(mSource);
								 break;
							case VIDEO:
								 mSource = new MediaItemUSBVideo();
								 itemTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
								 itemPath =cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				    			 id = cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID));
				    			 date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
				    			 // formatted_duration is the HH-MM-SS alias from the projection;
				    			 // for example a duration of 125000 ms becomes 125 seconds and is
				    			 // formatted as 00-02-05.
				    			 String duration = cursor.getString(cursor.getColumnIndexOrThrow("formatted_duration"));

				    			((MediaItemUSBVideo) mSource).setDate(date);
				    			((MediaItemUSBVideo) mSource).setDuration(duration);
				    			 
				    			 mSource.setTitle(itemTitle);
				    			 mSource.setFilePath(itemPath);
				    			 // Videos put their row id in the thumbnail-path slot, while
				    			 // images get a resolved thumbnail path and audio gets album art.
				    			 mSource.setThumbnailPath(id);
				    			 mSource.loadThumbnail();
								 list.add(mSource);
				    			 break;
							case AUDIO:
								mSource = new MediaItemUSBAudio();
								 itemTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
								 itemPath =cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
								 sAlbumId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
								 album =cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
								 artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
								 id = cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID));
								 track = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK));		
								 duration = cursor.getString(cursor.getColumnIndexOrThrow("formatted_duration"));
								 
								 ((MediaItemUSBAudio) mSource).setAlbum(album);
				    			 ((MediaItemUSBAudio) mSource).setArtist(artist);
				    			 ((MediaItemUSBAudio) mSource).setDuration(duration);
				    			 // A missing or non-numeric track value makes parseInt throw, and
				    			 // the track number falls back to 0.
				    			 try {
				    			 ((MediaItemUSBAudio) mSource).setTrackNumber(Integer.parseInt(track));
				    			 } catch (java.lang.NumberFormatException nfe) {
				    				 ((MediaItemUSBAudio) mSource).setTrackNumber(0);
				    			 }
				    			 genre = findGenreName(contentResolver,id);
								 ((MediaItemUSBAudio) mSource).setGenre(genre);
				    			 mSource.setTitle(itemTitle);
				    			 mSource.setFilePath(itemPath);
				    			 
				    			 thumbPath = MediaStoreHelper.getAlbumArt(sAlbumId, contentResolver);
				    			 mSource.setThumbnailPath(thumbPath);
								list.add(mSource);
								break;

							case PLAYLIST:
								MediaSource playlist = new MediaSource(MediaType.PLAYLIST, ItemKind.FOLDER);
								id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
								// The NAME column becomes the playlist's title and its DATA column
								// the path.
								playlistId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
								itemPath =cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				    			playlist.setId(id);
				    			playlist.setTitle(playlistId);
				    			playlist.setPath(itemPath);
								list.add(playlist);
								break;
							default:
								return null;
						}
				    }
				    // Repeats the offset computed before the query; it depends only on the
				    // requested offset and page size, not on how many rows were read.
				    result.nextOffset = (int) (nextOffset + pageLimit);
				    cursor.close();
			}
		} catch (Exception ex) {
			
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return result;
	}

	/**
	 * Runs one scan: reports onStart, then onComplete straight away when the command is not a
	 * SourceScanTask, onCancelled if cancelled at a checkpoint, or otherwise one onReceive per
	 * page followed by onComplete.
	 */
	@Override
	public void execute(Context parent) {
		mediaHelper = new MediaStoreHelper(parent);
		
		processorContext.getListener().onStart(processorContext.getUuid());
		
		SourceScanTask scanTask = null;
		try {
			scanTask = (SourceScanTask)(processorContext.getCommand());
		} catch (ClassCastException e) {
			processorContext.getListener().onComplete(processorContext.getUuid());
			return;
		}
		// An available source turns on the date-added filter below.
		this.quickScan = scanTask.getSource().isAvailable();
		Logger.logInfo("About to execute " + scanTask);
		if (this.cancelled ) {
			processorContext.getListener().onCancelled(processorContext.getUuid());
			return;
		} 
		
		loadGenres(parent.getContentResolver());
		
		//Vector to hold the results
		Vector<MediaObject> list = new Vector<MediaObject>();
		MediaType type;
		MediaCategory state = scanTask.getState();
		String sortOrder = null;
		String[] projection = null;
		String quickScanSelection;
		String[] quickScanFilters;

		// See if this is a quick scan
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.getAppContext());
		// Only the per-category key is read here; with no stored value the filter becomes
		// DATE_ADDED > 0.
		long lastQuickScan = pref.getLong("lastQuickScan_" + state.name(), 0);

		if (quickScan) {
			// DATE_ADDED is compared with the seconds value stored at the end of the previous scan
			// that found rows.
			quickScanSelection = "DATE_ADDED > ?";
			quickScanFilters = new String[] { Long.toString(lastQuickScan) };
		} else {
			quickScanSelection = null;
			quickScanFilters = null;	
		}
		switch (state) {
			case PHOTO_PHOTO:
				type = MediaType.PICTURE;
				// DATE_TAKEN is in milliseconds, so dividing by 1000 gives the unix seconds
				// strftime expects; the alias date is what queryPage reads back.
				projection = new String [] {MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA,
						BaseColumns._ID,"strftime(\"%Y-%m-%d\", (" + MediaStore.MediaColumns.DATE_TAKEN+ "/1000), \"unixepoch\") as date", 
						MediaStore.MediaColumns.ORIENTATION, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID};
				sortOrder = MediaStore.MediaColumns.TITLE;
				break;
			case VIDEO_VIDEO:
				type = MediaType.VIDEO;
				projection = new String [] {MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA, BaseColumns._ID,"strftime(\"%Y-%m-%d\", (" + MediaStore.MediaColumns.DATE_TAKEN+ "/1000), \"unixepoch\") as date",
						"strftime(\"%H-%M-%S\", (" + MediaStore.MediaColumns.DURATION + "/1000), \"unixepoch\") as formatted_duration"};

				sortOrder = MediaStore.MediaColumns.TITLE;
				break;
			// Any other category is scanned as songs, with the songs' projection, whose column
			// names the audio rows are read by.
			default:
			case MUSIC_SONG:
				projection = new String [] {MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA, 
						MediaStore.Audio.Media.ALBUM_ID,
						MediaStore.Audio.Media.ALBUM,MediaStore.Audio.Media.ARTIST, 
						"strftime(\"%H-%M-%S\", (" + MediaStore.MediaColumns.DURATION + "/1000), \"unixepoch\") as formatted_duration",		
						MediaStore.Audio.Media.TRACK,BaseColumns._ID};
				sortOrder =  MediaStore.MediaColumns.TITLE;
				type = MediaType.AUDIO;
				break;	
		}

		// Page through the results in order to support paged data queries
		ContentResolver cr = parent.getContentResolver();
		
		// The first page starts at offset 0 with a page size of 10.
		ScanPage page = queryPage(type, cr, quickScanSelection, quickScanFilters, sortOrder, 10, projection, 0, list);
		// The listener gets a copy of the list, so clearing it later does not empty what was
		// delivered; this first page passes 0 as both offset and total, while later pages pass
		// nextOffset and total.
		processorContext.getListener().onReceive(processorContext.getUuid(), new ArrayList<MediaObject>(list), 0, 0);
		//Check for cancel
		if (cancelled) {
			processorContext.getListener().onCancelled(processorContext.getUuid());
			return;
		}
		// Cleared so that each onReceive call carries only its own page.
		list.clear();
		
		// Example with total 25: the first call returned nextOffset 10, the loop reads offsets 10
		// and 20, nextOffset becomes 30 and the loop ends. With a total of 10 or less the loop
		// body never runs.
		while (page.nextOffset < page.total) {
			page = queryPage(type, cr, quickScanSelection, quickScanFilters, sortOrder, 10, projection, page.nextOffset, list);
			processorContext.getListener().onReceive(processorContext.getUuid(), new ArrayList<MediaObject>(list), page.nextOffset, page.total);
			//Check for cancel
			if (cancelled) {
				processorContext.getListener().onCancelled(processorContext.getUuid());
				return;
			}
			list.clear();
		}

		//Store current time in seconds as the last quick scan
		if (page.total != 0) {
			Calendar cal = Calendar.getInstance();
			// Milliseconds divided by 1000.0 and rounded give whole seconds, for example 1500 ms
			// rounds to 2.
			long unix_time = Math.round(cal.getTimeInMillis() / 1000.0);
			SharedPreferences.Editor ed = pref.edit();
			// Both a shared key and the per-category key are written; this class reads only the
			// per-category key.
			ed.putLong("lastQuickScan", unix_time);
			ed.putLong("lastQuickScan_" + state.name(), unix_time);
			ed.apply();
		}
		
		processorContext.getListener().onComplete(processorContext.getUuid());
	}



	@Override
	public void cancel() {
		// Only sets the flag; execute checks it before loading genres and after each delivered
		// page, so a page already being read still finishes and is delivered.
		cancelled = true;
	}

}
