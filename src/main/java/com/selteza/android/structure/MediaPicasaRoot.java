package com.selteza.android.structure;

import android.content.Context;
import android.content.Intent;

import com.selteza.android.constants.Constants;
import com.selteza.android.mediaplayer.interfaces.IMediaContainer;
import com.selteza.android.mediaplayer.interfaces.IMediaContainerPopulationStatusListener;
import com.selteza.android.playback.AudioSInterface;

import java.util.Vector;

/*
 * MediaPicasaRoot Class - organizes the MediaContainers for the Picasa source.
 */
public class MediaPicasaRoot extends MediaObject implements IMediaContainer {
	
	// ///////////////////////////
    // Member variables
    // ///////////////////////////
	
	// Status listener
	protected IMediaContainerPopulationStatusListener	mStatusListener = null;
	
	// Flag whether source is completed loading (populating) initially
	protected boolean 			mIsSourcesCompleted = false;

	// Flags whether video / picture containers were added
	protected boolean 			hasVideo = false;
	protected boolean 			hasPictures = false;

	// ///////////////////////////
    // Member Methods
    // ///////////////////////////
	
    public MediaPicasaRoot(Constants.MEDIA_TYPE type) {
        super();

        // Only AUDIO, VIDEO and PICTURE get a flow path and a name. Any other type leaves both
        // null.
        setMediaType(type);
        if (type == Constants.MEDIA_TYPE.AUDIO)
        {
            setFlowPath(Constants.MEDIA_PATHS.ROOT_SOURCE_MUSIC);
            setDisplayName("Music");
        }else if(type == Constants.MEDIA_TYPE.VIDEO)
        {
            setFlowPath(Constants.MEDIA_PATHS.ROOT_SOURCE_VIDEO);
            setDisplayName("Videos");
        }
        else if(type == Constants.MEDIA_TYPE.PICTURE)
        {
            setFlowPath(Constants.MEDIA_PATHS.ROOT_SOURCE_PICTURE);
            setDisplayName("Photos");
        }            
    }
    
	/**
	 * Children are cleared on the calling thread and rebuilt on a new thread. This method returns
	 * before any child exists, and the listener and the broadcast run on that worker thread.
	 */
	@Override
	public void PopulateChildren(final Context context,
			AudioSInterface mService) {
		// build a list of sub categories for this root node
		
		resetSubItems(); 

		// Only the video and picture flow paths add children and mark the source completed. For
		// any other flow path, run() only sends the broadcast.
		Thread t = new Thread() {
			@Override
			public void run() {
				// notify our recyclerview to figure out that it needs to
				// change/reload?
				Intent intentUpdate = new Intent("Media_object_updated");

				// specify the id that is changing so we can tell the recyclerview
				// which node to update
				intentUpdate.putExtra("ID", getID());
				
				// add the All and Albums containers for this source
				if (getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_VIDEO)
				{
                    MediaContainerPicasa all = new MediaContainerPicasa(Constants.MEDIA_TYPE.VIDEO, Constants.MEDIA_CONTAINER_TYPE.ALL);
                    all.setDisplayName("All");
                    all.setFlowPath(Constants.MEDIA_PATHS.ROOT_SOURCE_VIDEO_ALL);

                    MediaContainerPicasa byAlbum = new MediaContainerPicasa(Constants.MEDIA_TYPE.VIDEO, Constants.MEDIA_CONTAINER_TYPE.FOLDER);
                    byAlbum.setDisplayName("Albums");
                    byAlbum.setFlowPath(Constants.MEDIA_PATHS.ROOT_SOURCE_VIDEO_ALBUMS);

                    getSubItems().add(all);
                    getSubItems().add(byAlbum);
                    
                    hasVideo = true;
                    
                    // Completion is reported with a count of 2, before the broadcast is sent.
                    sourceCompleted(null,getSubItems().size());  // complete the source
				}
				else if (getFlowPath() == Constants.MEDIA_PATHS.ROOT_SOURCE_PICTURE)
				{
				    MediaContainerPicasa all = new MediaContainerPicasa(Constants.MEDIA_TYPE.PICTURE, Constants.MEDIA_CONTAINER_TYPE.ALL);
                    all.setDisplayName("All");
                    all.setFlowPath(Constants.MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALL);
				    
                    MediaContainerPicasa byAlbum = new MediaContainerPicasa(Constants.MEDIA_TYPE.PICTURE, Constants.MEDIA_CONTAINER_TYPE.FOLDER);
                    byAlbum.setDisplayName("Albums");
                    byAlbum.setFlowPath(Constants.MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALBUMS);

                    getSubItems().add(all);
                    getSubItems().add(byAlbum);
                    
                    hasPictures = true;
                    
                    sourceCompleted(null,getSubItems().size());  // complete the source
				}

				// Let the recyclerview know to take new action (so it can reload
				// the UI).
				context.sendBroadcast(intentUpdate);
			}
		};

		t.start();

	}

	@Override
	public Vector<MediaObject> getSubItems() {
		// Created lazily so callers never get null. resetSubItems swaps in a new Vector, so a
		// reference taken earlier keeps the old contents.
		if (subItems == null)
			subItems = new Vector<MediaObject>();
		return subItems;
	}

	@Override
	public boolean isPlayableMedia() {
		return false;
	}

	@Override
	public void resetSubItems() {
		subItems = new Vector<MediaObject>();
	}

	@Override
	public boolean populatesChildrenImmediately() {
		return false;
	}

	@Override
	public void sourceCompleted(String deviceID, int totalMatches) {
        if (mStatusListener != null)
        	mStatusListener.onPopulateCompleted();
        mIsSourcesCompleted = true;	// register flag that sources are complete
	}

	@Override
	public void sourceCancelled() {
        if (mStatusListener != null)
        	mStatusListener.onPopulateCancelled();
        mIsSourcesCompleted = true;  // cancelled is also treated as completed
	}

	@Override
	public boolean isSourceCompleted() {
		return mIsSourcesCompleted;
	}

	@Override
	public void setMediaContainerPopulationStatusListener(IMediaContainerPopulationStatusListener listener) {
		mStatusListener = listener;
	}

	@Override
	public IMediaContainerPopulationStatusListener getMediaContainerPopulationStatusListener() {
		return mStatusListener;
	}

	@Override
	public Constants.DEVICE_TYPE getDeviceType() {
		// Overrides the USB default. ImageManager receives this value with every bitmap and id
		// request for this node.
		return Constants.DEVICE_TYPE.PICASA;
	}

}
