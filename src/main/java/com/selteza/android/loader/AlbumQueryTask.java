/*
 * Runs on a background thread and chooses a MediaStoreHelper load for the node from its flow path.
 * The all-albums lists get a distinct album query, picture and video album lists load folders, and
 * a single album loads its tracks or its folder items. Each branch hands the node and the cache
 * flag to the helper, which fills the node; other flow paths do nothing.
 */
package com.selteza.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Process;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.AudioColumns;

import com.selteza.android.browse.MediaStoreHelper;
import com.selteza.android.structure.MediaObject;

/**
 * A Runnable that will get a list of albums using the media store helper
 */
public class AlbumQueryTask
implements Runnable {

	MediaObject node = null;
	MediaStoreHelper queryHelper = null;
	ContentResolver cr;
	Context context = null;
	/**
	 * Passed unchanged to every helper call; the task does not read it itself.
	 */
	boolean cacheEnabled = false;
	
	/**
	 * Constructor
	 */
	public AlbumQueryTask(MediaObject node, ContentResolver resolver, Context context, boolean cacheEnabled) {
		this.node = node;
		this.cr = resolver;
		queryHelper = new MediaStoreHelper(context);
		this.context = context;
		this.cacheEnabled = cacheEnabled;
	}

	@Override
	public void run() {

        // Sets the priority of whichever thread calls run, not only of this task.
        Process
                .setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		String [] projection;
		
		switch (node.getFlowPath()) {
		
			case ROOT_MUSIC_ALL_ALBUMS:
			case ROOT_SOURCE_MUSIC_ALL_ALBUMS:
                // The distinct prefix on the first column asks for one row per unique key, name
                // and art combination rather than one row per track, and the rows are sorted by
                // album name.
                projection = new String[] {
                        "distinct " + AudioColumns.ALBUM_KEY, 
                        AudioColumns.ALBUM,
                        AlbumColumns.ALBUM_ART
                };
                queryHelper.loadQueryAsync(cr, null, null, AudioColumns.ALBUM, projection, node, cacheEnabled);
                break;
            case ROOT_PICTURE_ALBUMS:
            case ROOT_SOURCE_PICTURE_ALBUMS:
            case ROOT_VIDEO_ALBUMS:
            case ROOT_SOURCE_VIDEO_ALBUMS:                
                queryHelper.loadFolders(cr, node, cacheEnabled);               
                break;
            case ROOT_MUSIC_ALL_ALBUMS_ALBUM:
            case ROOT_SOURCE_MUSIC_ALL_ALBUMS_ALBUM:
				queryHelper.loadChildrenAsync(cr, node, cacheEnabled);
				break;
            case ROOT_PICTURE_ALBUMS_ALBUM:
            case ROOT_SOURCE_PICTURE_ALBUMS_ALBUM:
            case ROOT_VIDEO_ALBUMS_ALBUM:
            case ROOT_SOURCE_VIDEO_ALBUMS_ALBUM:
            	queryHelper.loadFolderItems(cr, node, cacheEnabled);
            default:
                break;
		
		}
	    
	    return;
		
	}

}
