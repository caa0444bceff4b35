/*
 * Fills one level of a genre browsing tree from the media store, meant to run on a worker thread.
 * run reads the parent node's flow path and calls the matching MediaStoreQueryWrapper query, which
 * adds child nodes to the parent. For the genre and genre-artist levels of audio parents, it then
 * puts an "All Songs" container at the top of the parent's sub-items. ROOT_SOURCE_ paths get a
 * MediaContainerUSB entry with a ROOT_SOURCE_ "ALL" path, and the other paths get a
 * MediaContainerCombo entry. The parent is the only shared state, and the async flag is passed
 * unchanged to every query.
 */
package com.selteza.android.threads;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Process;
import android.provider.MediaStore.Audio;

import com.selteza.android.constants.Constants;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.source.MediaStoreQueryWrapper;
import com.selteza.android.structure.MediaContainer;
import com.selteza.android.structure.MediaContainerCombo;
import com.selteza.android.structure.MediaContainerUSB;
import com.selteza.android.structure.MediaObject;

/*
 
 Contents of AllGenres

 AllGenres
    AllGenres
 	     Genre
 	     Genre
	        AllSongs
	            artist
		    AllArtist Songs
		    	album
		     Album
			    Song
			    Song
			    Song
	       artist
	       artist

 */
public class MediaContentsSourceAllGenres implements Runnable {
	
	/**
	 * Node being filled: its flow path picks the query, and its sub-item list receives both the
	 * query results and the "All Songs" entry.
	 */
	MediaObject parent = null;
	MediaStoreQueryWrapper wrapper = null;
	ContentResolver resolver;
	Context context = null;
	String TAG = MediaContentsSourceAllGenres.class.getName();
	/**
	 * Handed as-is to each wrapper query; this class never reads it itself.
	 */
	boolean mAsyncLoad = false;

	public MediaContentsSourceAllGenres(MediaObject root, ContentResolver resolver, Context context, AudioSInterface audioInt, boolean asyncLoad) {
		this.parent = root;
		this.resolver = resolver;
		wrapper = new MediaStoreQueryWrapper( context, audioInt);
		this.context = context;
		mAsyncLoad = asyncLoad;
	}

	@Override
	public void run() {
		
		// Process.setThreadPriority affects the calling thread, so calling run directly rather
		// than on a new Thread lowers the caller's own priority.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		// Fill in the contents for the current level of the genre tree
		switch (parent.getFlowPath()) {
		case ROOT_MUSIC_ALL_GENRES:
		case ROOT_SOURCE_MUSIC_ALL_GENRES:
			{
				String selection = null;
				String[] selectionArgs = null;
				// No selection and no arguments means no filter, so every genre is listed, sorted
				// by the provider's default genre order and read with only name and ID columns.
				String sortOrder = Audio.Genres.DEFAULT_SORT_ORDER;
				String[] projection = {Audio.Genres.NAME,
			                               Audio.Genres._ID,
			                               };
				wrapper.GetAllAudioGenres(this.resolver, selection, selectionArgs, sortOrder, projection, this.parent, mAsyncLoad );
			}
			break;
		case ROOT_MUSIC_ALL_GENRES_GENRE:
		case ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE:
				// Fill in the Artists
				wrapper.GetArtistByGenre(this.resolver, this.parent, mAsyncLoad );
			break;
		case ROOT_MUSIC_ALL_GENRES_GENRE_ALL:
		case ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ALL:
				wrapper.GetAllAudioByGenre(this.resolver, this.parent, mAsyncLoad);		
			break;
		case ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST:
		case ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST:
				wrapper.GetAlbumByArtistByGenre(this.resolver, this.parent, mAsyncLoad );
			break;
		case ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL:
		case ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL:
				wrapper.GetAllAudioByArtistByGenre(this.resolver, this.parent, mAsyncLoad );
			break;
		case ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM:
		case ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM:
				wrapper.GetAudioByAlbumByArtistByGenre(this.resolver, this.parent, mAsyncLoad );
			break;
			
		default:
			// Nothing to do
			break;
		}
		
		// Now put an "All" at the top of each Genre list
		MediaContainer media = null;

		// Runs after the query so the entry added below lands in front of whatever children the
		// query added.
		switch (this.parent.getFlowPath()) {
		case ROOT_MUSIC_ALL_GENRES_GENRE:
		case ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE:

			// Only AUDIO parents get an entry; any other media type leaves media null, so nothing
			// is inserted.
			switch (this.parent.getMediaType()) {
			case AUDIO:
				// Example: a ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE audio parent gets a USB entry with
				// path ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ALL, and filling that entry later takes
				// the GetAllAudioByGenre case above.
				if( this.parent.getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE ){
					media = new MediaContainerUSB(Constants.MEDIA_TYPE.AUDIO, Constants.MEDIA_CONTAINER_TYPE.ALL);
					media.setFlowPath( Constants.MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ALL );
					}
				else {
					media = new MediaContainerCombo(Constants.MEDIA_TYPE.AUDIO, Constants.MEDIA_CONTAINER_TYPE.ALL);
					media.setFlowPath( Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE_ALL );
				}
				break;
			default:
				break;
			}
			break;
		case ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST:
		case ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST:

			switch (this.parent.getMediaType()) {
			case AUDIO:
				// Genre-artist level: the entry's ..._GENRE_ARTIST_ALL path routes it to
				// GetAllAudioByArtistByGenre when it is filled.
				if( this.parent.getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST ){
				media = new MediaContainerUSB(Constants.MEDIA_TYPE.AUDIO, Constants.MEDIA_CONTAINER_TYPE.ALL);
				media.setFlowPath( Constants.MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL );
				}
				else {
					media = new MediaContainerCombo(Constants.MEDIA_TYPE.AUDIO, Constants.MEDIA_CONTAINER_TYPE.ALL);
					media.setFlowPath( Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL );
				}
				break;					
			default:
				break;
			}
			break;					
		default:
			break;
		}				

		// Null for every path other than the two levels above, and for non-audio parents.
		if (media != null) {
			media.setDisplayName("All Songs");
			media.setSortColumn("");
			// The entry inherits the parent's USB and DLNA grouping keys; the cast throws
			// ClassCastException if the parent is not a MediaContainer.
			media.setUSBGroupingKey(((MediaContainer) parent).getUSBGroupingKey());
			media.setDLNAGroupingKey(((MediaContainer) parent).getDLNAGroupingKey());
			// Index 0 shifts the query results down by one position.
			parent.getSubItems().add(0, media);
		}
	}

}
