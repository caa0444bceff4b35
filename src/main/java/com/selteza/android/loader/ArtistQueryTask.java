/*
 * Runs on a background thread and, from the node's flow path, asks MediaStoreHelper for all
 * artists, one artist's albums, one album's tracks or all of an artist's songs. After that load,
 * an artist node also gets an All Songs child inserted at index 0 of its sub-items. That child is
 * built as a RootBrowser or a MediaSource to match how the node was reached. Flow paths outside
 * these cases do nothing.
 */
package com.selteza.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Process;
import android.provider.MediaStore.Audio.AudioColumns;

import com.selteza.android.browse.MediaStoreHelper;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;
import com.selteza.android.structure.RootBrowser;

/**
 * A Runnable that will get a list of artists using the media store helper
 */
public class ArtistQueryTask
implements Runnable {

	MediaObject node = null;
	MediaStoreHelper queryHelper = null;
	ContentResolver cr;
	Context context = null;
	boolean cacheEnabled = false;
	
	/**
	 * Constructor
	 */
	public ArtistQueryTask(MediaObject node, ContentResolver resolver, Context context, boolean cacheEnabled) {
		this.node = node;
		this.cr = resolver;
		queryHelper = new MediaStoreHelper(context);
		this.context = context;
		this.cacheEnabled = cacheEnabled;
	}

	@Override
	public void run() {

        Process
                .setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		String [] projection;
		
		switch (node.getFlowPath()) {
		
			case ROOT_MUSIC_ALL_ARTISTS:
			case ROOT_SOURCE_MUSIC_ALL_ARTISTS:
                // With the distinct prefix on the artist key, the query yields one row per artist
                // rather than one per track, sorted by artist name.
                projection = new String[] {
                        "distinct " + AudioColumns.ARTIST_KEY, 
                        AudioColumns.ARTIST,
                };
                queryHelper.loadAllArtists(cr, null, null, AudioColumns.ARTIST, projection, node, cacheEnabled);
                break;
            case ROOT_MUSIC_ALL_ARTISTS_ARTIST:
            case ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST:
                queryHelper.loadArtistAlbums(cr, node, cacheEnabled); 
                break;
            case ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALBUM:
            case ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST_ALBUM:
                queryHelper.loadArtistAlbumTracks(cr, node, cacheEnabled);
                break;
            case ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALL:
            case ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST_ALL:
				queryHelper.loadArtistSongs(cr, node, cacheEnabled);
				break;
            default:
                break;
		}
		
		// add an "All Songs" entry at the top of an artist's list
		switch (node.getFlowPath()) {
	    // Both artist flow paths enter here and the inner check picks the entry type. The node is
	    // cast to that same type, so a node reached through the root path must be a RootBrowser
	    // and one reached through a source path a MediaSource, or the cast throws
	    // ClassCastException.
	    case ROOT_MUSIC_ALL_ARTISTS_ARTIST:
	    case ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST:
	    	if (node.getFlowPath() == BrowseRoot.ROOT_MUSIC_ALL_ARTISTS_ARTIST) {
	    		RootBrowser rootBrowser = new RootBrowser(MediaType.AUDIO, ItemKind.ALL);
	    		// The entry carries the all-songs flow path of the same tree, so a later run of
	    		// this task on that entry takes the loadArtistSongs branch; its url is the artist
	    		// node's path.
	    		rootBrowser.setFlowPath(BrowseRoot.ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALL);
	    		rootBrowser.setId(((RootBrowser)node).notifyListeners());
	    		rootBrowser.setUrl(((RootBrowser)node).getPath());
	    		rootBrowser.setTitle(MainActivity.getAppContext().getString(R.string.all_songs));
	    		rootBrowser.setSortName("");
	    		// Index 0 places the entry before any child already in the list.
	    		node.getSubItems().add(0,rootBrowser);
	    		}
	    	else {
	    	MediaSource mediaSource = new MediaSource(MediaType.AUDIO, ItemKind.ALL);
	    	mediaSource.setFlowPath(BrowseRoot.ROOT_SOURCE_MUSIC_ALL_ARTISTS_ARTIST_ALL);
	    	mediaSource.setUrl(((MediaSource)node).getPath());
	    	mediaSource.setId(((MediaSource)node).notifyListeners());
	    	mediaSource.setTitle(MainActivity.getAppContext().getString(R.string.all_songs));
	    	mediaSource.setSortName("");
			node.getSubItems().add(0, mediaSource);
	    	}
	    	break;
	    default:
	    	break;
	    }
	    
	    return;
		
	}

}
