/*
 * Builds the top of the browse tree: a hidden home node of type ALL holding Music, Videos and
 * Photos roots, each of which fills itself with category containers. The constructor picks the
 * flow path and display name from the media type, and PopulateChildren branches on that flow path
 * to decide which children to create. All population runs synchronously on the caller's thread. It
 * then reports through sourceCompleted, which notifies the optional status listener and sets the
 * completion flag.
 */
package com.selteza.android.structure;

import android.content.Context;
import android.content.Intent;

import com.selteza.android.constants.Constants;
import com.selteza.android.mediaplayer.interfaces.IMediaContainer;
import com.selteza.android.mediaplayer.interfaces.IMediaContainerPopulationStatusListener;
import com.selteza.android.playback.AudioSInterface;

import java.util.Vector;

/**
 * Besides the child list, each instance keeps an optional population listener and a completion
 * flag that only sourceCompleted and sourceCancelled set.
 */
public class MediaRoot extends MediaObject implements IMediaContainer {
	
	// ///////////////////////////
    // Member variables
    // ///////////////////////////
	
	// Status listener
	protected IMediaContainerPopulationStatusListener	mStatusListener = null;
	
	// Flag whether source is completed loading (populating) initially
	protected boolean 			mIsSourcesCompleted = false;
	
	// ///////////////////////////
    // Member Methods
    // ///////////////////////////

    public MediaRoot(Constants.MEDIA_TYPE type) {
        super();
        setMediaType(type);
        // The media type fixes the flow path that PopulateChildren later branches on; any other
        // type keeps the inherited flow path and gets an empty name, so PopulateChildren adds
        // nothing for it.
        if (type == Constants.MEDIA_TYPE.ALL)
        {
            // Root isn't seen by the user; it only holds the Music, Video and Photo roots.
            setFlowPath(Constants.MEDIA_PATHS.ROOT);
            setDisplayName("Home");
        }else if (type == Constants.MEDIA_TYPE.AUDIO)
        {
            setFlowPath(Constants.MEDIA_PATHS.ROOT_MUSIC);
            setDisplayName("Music");
        }else if(type == Constants.MEDIA_TYPE.VIDEO)
        {
            setFlowPath(Constants.MEDIA_PATHS.ROOT_VIDEO);
            setDisplayName("Videos");
        }
        else if(type == Constants.MEDIA_TYPE.PICTURE)
        {
            setFlowPath(Constants.MEDIA_PATHS.ROOT_PICTURE);
            setDisplayName("Photos");
        }
        else
        {
            // There is no other than ALL, AUDIO, VIDEO, or PICTURE
            setDisplayName("");
        }
    }

    @Override
    public void resetSubItems() {

        // Swaps in a fresh empty Vector rather than clearing the old one, so anyone still holding
        // the previous list keeps its contents.
        mSubItems = new Vector<MediaObject>();
    }

    @Override
    public Vector<MediaObject> getSubItems() {

        // Lazily creates the list, so callers never get null.
        if (mSubItems == null)
            mSubItems = new Vector<MediaObject>();
        return mSubItems;
    }

	/**
	 * Only the home node (ROOT with type ALL) and the three media roots react; for any other flow
	 * path nothing is added and sourceCompleted is not called, so the listener hears nothing.
	 */
	@Override
	public void PopulateChildren(final Context context, AudioSInterface mService) {
        
	    // home screen: build the Music, Video and Photo roots once
        if ((getFlowPath() == Constants.MEDIA_PATHS.ROOT)
            && (getMediaType() == Constants.MEDIA_TYPE.ALL))
        {
            // Rebuilds only when the home node does not already hold exactly three children: the
            // first call sees 0 and creates three roots, and a later call sees 3 and keeps the
            // same objects.
            if (getSubItems().size()!=3) {
                // Resetting first means a partial or stale list (say 1 item) is replaced rather
                // than appended to, so the home list never exceeds three.
                resetSubItems();
                Vector<MediaObject> items = getSubItems();

                MediaRoot audio = new MediaRoot(Constants.MEDIA_TYPE.AUDIO);
                audio.setEnabled(true);
                items.add(audio);
                
                MediaRoot video = new MediaRoot(Constants.MEDIA_TYPE.VIDEO);
                video.setEnabled(true);
                items.add(video);
                
                MediaRoot picture = new MediaRoot(Constants.MEDIA_TYPE.PICTURE);
                picture.setEnabled(true);
                items.add(picture);
                
            }
            // Completion is reported on every call, whether the children were rebuilt or reused.
            sourceCompleted(null,getSubItems().size());
        }
		else if (getFlowPath() == Constants.MEDIA_PATHS.ROOT_MUSIC 
		        || getFlowPath() == Constants.MEDIA_PATHS.ROOT_VIDEO
		        || getFlowPath() == Constants.MEDIA_PATHS.ROOT_PICTURE ){
			// clear existing subItems if any
		    resetSubItems();
		    
			// notify our recyclerview to figure out that it needs to change/reload? 
			Intent intentUpdate = new Intent("Media_object_updated");
		    
			// specify the id that is changing so we can tell the recyclerview which node to update 
	        intentUpdate.putExtra("ID", this.getID());
		    
			// add the category containers for this media type
			if (getFlowPath() == Constants.MEDIA_PATHS.ROOT_MUSIC)
			{
				// Music gets six containers, while Videos and Photos each get five.
				MediaContainer all = new MediaContainerCombo(Constants.MEDIA_TYPE.AUDIO,Constants.MEDIA_CONTAINER_TYPE.ALL);
				all.setDisplayName("All Songs");
				all.setFlowPath(Constants.MEDIA_PATHS.ROOT_MUSIC_ALL);

				MediaContainer allAlbums = new MediaContainerCombo(Constants.MEDIA_TYPE.AUDIO,Constants.MEDIA_CONTAINER_TYPE.ALBUM);
				allAlbums.setDisplayName("Albums");
				allAlbums.setFlowPath(Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_ALBUMS);

				MediaContainer allArtists = new MediaContainerCombo(Constants.MEDIA_TYPE.AUDIO,Constants.MEDIA_CONTAINER_TYPE.ARTIST);
				allArtists.setDisplayName("Artists");
				allArtists.setFlowPath(Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_ARTISTS);

				MediaContainer allGenres = new MediaContainerCombo(Constants.MEDIA_TYPE.AUDIO,Constants.MEDIA_CONTAINER_TYPE.GENRE);
				allGenres.setDisplayName("Genres");
				allGenres.setFlowPath(Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES);
				
				
				// Playlists are created with the PLAYLIST media type, not AUDIO, under the music
				// root's own playlists path; the video and photo roots do the same.
				MediaContainer allPlaylists = new MediaContainerCombo(Constants.MEDIA_TYPE.PLAYLIST,Constants.MEDIA_CONTAINER_TYPE.DIRECTORY);
				allPlaylists.setDisplayName("Playlists");
				allPlaylists.setFlowPath(Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_PLAYLISTS);
				
				// Ratings use a different container class from the other categories.
				MediaContainer allRatings = new MediaContainerSeltezaRatings(Constants.MEDIA_TYPE.AUDIO,Constants.MEDIA_CONTAINER_TYPE.DIRECTORY);
				allRatings.setDisplayName("Ratings");
				allRatings.setFlowPath(Constants.MEDIA_PATHS.ROOT_MUSIC_RATINGS);
				

				// The order of these adds is the order of the children list: All Songs, Albums,
				// Artists, Genres, Playlists, Ratings.
				getSubItems().add(all);
				getSubItems().add(allAlbums);
				getSubItems().add(allArtists);
				getSubItems().add(allGenres);
				
				getSubItems().add(allPlaylists);
				
				getSubItems().add(allRatings);
				
				hasAudio = true;
			}
			else if (getFlowPath() == Constants.MEDIA_PATHS.ROOT_VIDEO)
			{
				MediaContainer all = new MediaContainerCombo(Constants.MEDIA_TYPE.VIDEO,Constants.MEDIA_CONTAINER_TYPE.ALL);
				all.setDisplayName("All");
				all.setFlowPath(Constants.MEDIA_PATHS.ROOT_VIDEO_ALL);

				MediaContainer byDate = new MediaContainerCombo(Constants.MEDIA_TYPE.VIDEO,Constants.MEDIA_CONTAINER_TYPE.DATE);
				byDate.setDisplayName("By Date");
				byDate.setFlowPath(Constants.MEDIA_PATHS.ROOT_VIDEO_BY_DATE);

				MediaContainer byAlbums = new MediaContainerCombo(Constants.MEDIA_TYPE.VIDEO,Constants.MEDIA_CONTAINER_TYPE.FOLDER);
				byAlbums.setDisplayName("Folders");
				byAlbums.setFlowPath(Constants.MEDIA_PATHS.ROOT_VIDEO_ALBUMS);
				
				MediaContainer byRatings = new MediaContainerSeltezaRatings(Constants.MEDIA_TYPE.VIDEO,Constants.MEDIA_CONTAINER_TYPE.FOLDER);
				byRatings.setDisplayName("Ratings");
				byRatings.setFlowPath(Constants.MEDIA_PATHS.ROOT_VIDEO_RATINGS);
				
				MediaContainer allPlaylists = new MediaContainerCombo(Constants.MEDIA_TYPE.PLAYLIST,Constants.MEDIA_CONTAINER_TYPE.DIRECTORY);
				allPlaylists.setDisplayName("Playlists");
				allPlaylists.setFlowPath(Constants.MEDIA_PATHS.ROOT_VIDEO_PLAYLISTS);

				// Added in a different order than they were built: All, Folders, By Date,
				// Playlists, Ratings.
				getSubItems().add(all);
				getSubItems().add(byAlbums);
				getSubItems().add(byDate);
				getSubItems().add(allPlaylists);
				getSubItems().add(byRatings);
				
				hasVideo = true;
			}
			else if (getFlowPath() == Constants.MEDIA_PATHS.ROOT_PICTURE)
			{
				MediaContainer all = new MediaContainerCombo(Constants.MEDIA_TYPE.PICTURE,Constants.MEDIA_CONTAINER_TYPE.ALL);
				all.setDisplayName("All");
				all.setFlowPath(Constants.MEDIA_PATHS.ROOT_PICTURE_ALL);

				MediaContainer byDate = new MediaContainerCombo(Constants.MEDIA_TYPE.PICTURE,Constants.MEDIA_CONTAINER_TYPE.DATE);
				byDate.setDisplayName("By Date");
				byDate.setFlowPath(Constants.MEDIA_PATHS.ROOT_PICTURE_BY_DATE);

				MediaContainer byAlbums = new MediaContainerCombo(Constants.MEDIA_TYPE.PICTURE,Constants.MEDIA_CONTAINER_TYPE.FOLDER);
				byAlbums.setDisplayName("Albums");
				byAlbums.setFlowPath(Constants.MEDIA_PATHS.ROOT_PICTURE_ALBUMS);
				
				MediaContainer allPlaylists = new MediaContainerCombo(Constants.MEDIA_TYPE.PLAYLIST,Constants.MEDIA_CONTAINER_TYPE.DIRECTORY);
				allPlaylists.setDisplayName("Playlists");
				allPlaylists.setFlowPath(Constants.MEDIA_PATHS.ROOT_PICTURE_PLAYLISTS);
				
				MediaContainer byRatings = new MediaContainerSeltezaRatings(Constants.MEDIA_TYPE.PICTURE,Constants.MEDIA_CONTAINER_TYPE.FOLDER);
				byRatings.setDisplayName("Ratings");
				byRatings.setFlowPath(Constants.MEDIA_PATHS.ROOT_PICTURE_RATINGS);

				// Same child order as the video root: All, Albums, By Date, Playlists, Ratings.
				getSubItems().add(all);
				getSubItems().add(byAlbums);
				getSubItems().add(byDate);
				getSubItems().add(allPlaylists);
				getSubItems().add(byRatings);
				
				hasPictures = true;
			}

			// Let the recyclerview know to take new action (so it can reload the UI).
			context.sendBroadcast(intentUpdate);
			// The update broadcast carrying this node's ID is sent before the listener is told
			// that population completed.
			sourceCompleted(null,getSubItems().size());
		}
	}

	/**
	 * True because PopulateChildren fills the list before returning, unlike MediaPicasaRoot, which
	 * fills its list on a separate thread and returns false.
	 */
	@Override
	public boolean populatesChildrenImmediately() {
		return true;
	}

	@Override
	public boolean isPlayableMedia() {
		// Root nodes only group containers and are never played themselves.
		return false;
	}

	@Override
	public void sourceCompleted(String deviceID, int totalMatches) {
        // The listener is called before the flag is set, so a listener that checks
        // isSourceCompleted inside onPopulateCompleted still sees false the first time.
        if (mStatusListener != null)
        	mStatusListener.onPopulateCompleted();
        mIsSourcesCompleted = true;	// register flag that sources are complete
	}

	@Override
	public void sourceCancelled() {
        if (mStatusListener != null)
        	mStatusListener.onPopulateCancelled();
        // Cancellation sets the same flag as completion, so isSourceCompleted cannot tell the two
        // apart.
        mIsSourcesCompleted = true;  // cancelled is also treated as completed
	}

	@Override
	public boolean isSourceCompleted() {
		// Nothing in this class sets the flag back to false, so once true it stays true even when
		// PopulateChildren runs again.
		return mIsSourcesCompleted;
	}

	@Override
	public void setMediaContainerPopulationStatusListener(IMediaContainerPopulationStatusListener listener) {
		// Passing null turns callbacks off, since both report methods check for null.
		mStatusListener = listener;
	}

	@Override
	public IMediaContainerPopulationStatusListener getMediaContainerPopulationStatusListener() {
		return mStatusListener;
	}

}
