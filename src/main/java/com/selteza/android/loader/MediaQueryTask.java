/*
 * Builds a MediaStore query for the node's flow path, choosing a media type, projection and sort
 * order for all songs, all videos, all pictures or all playlists. It hands that query to
 * MediaStoreHelper.loadMediaAsync together with the node and the cache flag. The selection and its
 * arguments stay null, so the query is unfiltered. Other flow paths return before any query is
 * made.
 */
package com.selteza.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Images.ImageColumns;

import com.selteza.android.browse.MediaStoreHelper;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.structure.MediaObject;

/**
 * A Runnable that will get a list of data using the media store helper
 */
public class MediaQueryTask
implements Runnable {

	MediaObject node = null;
	MediaStoreHelper queryHelper = null;
	ContentResolver cr;
	boolean cacheEnabled = false;
	
	/**
	 * Constructor
	 */
	public MediaQueryTask(MediaObject node, ContentResolver resolver, Context context, boolean cacheEnabled) {
		this.node = node;
		this.cr = resolver;
		queryHelper = new MediaStoreHelper(context);
		this.cacheEnabled = cacheEnabled;
	}

	@Override
	public void run() {

	        Process
	                .setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		// Passed to the helper as its timeout argument, cast to long.
		int numResults = 10;
		String selection = null;
		String[] selArgs = null;
		String sortOrder = null;
		MediaType mediaType = MediaType.UNKNOWN;		
		
		String [] projection = null;
		
		switch (node.getFlowPath()) {

		/**
		 * Songs
		 */
            case ROOT_MUSIC_ALL:
            case ROOT_SOURCE_MUSIC_ALL:
                mediaType = MediaType.AUDIO;
                // The duration column holds milliseconds. Dividing by 1000 and formatting the
                // result as a unix time keeps hours, minutes and seconds joined by hyphens, so
                // 245000 ms becomes 245 seconds and reads 00-04-05 as formatted_duration.
                projection = new String[] {
                        AudioColumns.TITLE, 
                        AudioColumns.DATA,
                        AudioColumns.ALBUM_ID,
                        AudioColumns.ALBUM,
                        AudioColumns.ARTIST,
                        "strftime(\"%H-%M-%S\", (" + AudioColumns.DURATION + "/1000), \"unixepoch\") as formatted_duration",
                };
                sortOrder = AudioColumns.TITLE;
                break;
            /**
             * Videos
             */                      
            case ROOT_VIDEO_ALL:
            case ROOT_SOURCE_VIDEO_ALL:
                mediaType = MediaType.VIDEO;
                // TITLE, DATA and _ID are shared media columns, so the audio constants name the
                // same columns in the video table. The date taken, in milliseconds, is formatted
                // as year/month/day, so 86400000 becomes 1970/01/02.
                projection = new String[] {
                        AudioColumns.TITLE, 
                        AudioColumns.DATA,
                        AudioColumns._ID,
                        "strftime(\"%Y/%m/%d\", (" + ImageColumns.DATE_TAKEN + "/1000), \"unixepoch\") as date",
                        "strftime(\"%H-%M-%S\", (" + AudioColumns.DURATION + "/1000), \"unixepoch\") as formatted_duration",
                };
                sortOrder = AudioColumns.TITLE;
                break;
            /**
             * Pictures
             */                      
            case ROOT_PICTURE_ALL:
            case ROOT_SOURCE_PICTURE_ALL:
                mediaType = MediaType.PICTURE;
                // Pictures carry the orientation column in place of a duration.
                projection = new String[] {
                        ImageColumns.TITLE, 
                        ImageColumns.DATA,
                        AudioColumns._ID,
                        "strftime(\"%Y/%m/%d\", (" + ImageColumns.DATE_TAKEN + "/1000), \"unixepoch\") as date",
                        ImageColumns.ORIENTATION
                };
                sortOrder = ImageColumns.TITLE;
                break;
            /**
             * Playlists
             */                        
            case ROOT_MUSIC_ALL_PLAYLISTS:
            case ROOT_SOURCE_MUSIC_PLAYLISTS:
                mediaType = MediaType.PLAYLIST;
                projection = new String[] {
                        MediaStore.Audio.Playlists.NAME,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Playlists._ID
                };
                // Playlists sort by name with an explicit ascending direction. The other types
                // sort by title with no direction given, which SQL treats as ascending.
                sortOrder = MediaStore.Audio.Playlists.NAME + " asc";
                break;

            // Leaving before the helper call means no query is made and the node is left as it is.
            default:
                return;
                }
		
        // asynchronously submit the query
        queryHelper.loadMediaAsync(mediaType, this.cr, selection, selArgs, sortOrder, 
        (long)(numResults) /*timeout*/,
        projection, this.node, this.cacheEnabled);
        return;

		
	}


}
