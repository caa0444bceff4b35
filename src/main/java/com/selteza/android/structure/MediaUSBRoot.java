/*
 * Builds the top level of a media browsing tree for one media kind. The constructor picks a flow
 * path and display name from the media type. Each populate call replaces the child list and starts
 * a worker thread that fills it. Music, video and picture roots get fixed child containers and
 * report completion at once, while the playlist path hands the work to a separate source thread.
 * Completion and cancellation go to an optional status listener and set a flag read by
 * isSourceCompleted, and the worker ends by broadcasting this object's ID.
 */
package com.selteza.android.structure;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.selteza.android.constants.Constants;
import com.selteza.android.constants.Constants.MEDIA_PATHS;
import com.selteza.android.constants.Constants.MEDIA_TYPE;
import com.selteza.android.mediaplayer.interfaces.IMediaContainer;
import com.selteza.android.mediaplayer.interfaces.IMediaContainerPopulationStatusListener;
import com.selteza.android.mediaplayer.interfaces.IUSBContainer;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.threads.MediaContentsSourceAll;

import java.util.Vector;

public class MediaUSBRoot extends MediaObject implements IMediaContainer, IUSBContainer
{

	protected IMediaContainerPopulationStatusListener mStatusListener = null;
	protected boolean mIsSourcesCompleted = false;
	
	/**
	 * Only AUDIO, VIDEO and PICTURE set a flow path and name here; for any other type neither is
	 * set by this constructor.
	 */
	public MediaUSBRoot(MEDIA_TYPE type)
	{
    	setMediaType(type);
    	
    	if(type == MEDIA_TYPE.AUDIO)
    	{
    		setFlowPath(MEDIA_PATHS.ROOT_SOURCE_MUSIC);
    		setDisplayName("Music");
    	}
    	else if(type == MEDIA_TYPE.VIDEO)
    	{
    		setFlowPath(MEDIA_PATHS.ROOT_SOURCE_VIDEO);
    		setDisplayName("Videos");
    	}
    	else if( type == MEDIA_TYPE.PICTURE)
    	{
    		setFlowPath(MEDIA_PATHS.ROOT_SOURCE_PICTURE);
    		setDisplayName("Photos");
    	}
		
	}
	
	@Override
	public void PopulateChildrenSynchronous(final Context c)
	{
		// Passes no audio interface and blocks until the worker thread has finished.
		PopulateChildren(c, null, false);
	}
	
	@Override
	public void PopulateChildren(final Context c, final AudioSInterface audioInt)
	{
		PopulateChildren(c, audioInt, true);
	}
	
	/**
	 * The list is reset before the thread is built, so the worker captures this fresh list. A
	 * later call replaces mSubItems again, and a worker still running from this call keeps adding
	 * to the list it captured.
	 */
	public void PopulateChildren(final Context c, final AudioSInterface audioInt, final boolean loadAsync)
	{
		// We'll need a resolver for queue sources later
		final ContentResolver resolver = c.getContentResolver();
		
		// We haven't found any items yet
		resetSubItems();

		Thread t = new Thread()
		{
			// The list created by this call; the worker fills only this one.
			private final Vector<MediaObject> mItems = MediaUSBRoot.this.getSubItems();

			private Vector<MediaObject> getSubItems()
			{
				return mItems;
			}

			public void run()
			{
				// Build a general broadcast intent to expose thread completion
				Intent intentUpdate = new Intent("Media_object_updated");
				intentUpdate.putExtra("ID", getID());
				
				// If we're under Music
				if(getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_MUSIC)
				{
					// Then just add some source containers
					MediaContainerUSB container = new MediaContainerUSB(MEDIA_TYPE.AUDIO, Constants.MEDIA_CONTAINER_TYPE.ALL);
					container.setDisplayName("All Songs");
					container.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL);
					
					MediaContainerUSB container1 = new MediaContainerUSB(MEDIA_TYPE.AUDIO, Constants.MEDIA_CONTAINER_TYPE.ALBUM);
					container1.setDisplayName("Albums");
					container1.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_ALBUMS);
					
					MediaContainerUSB container2 = new MediaContainerUSB(MEDIA_TYPE.AUDIO, Constants.MEDIA_CONTAINER_TYPE.ARTIST);
					container2.setDisplayName("Artists");
					container2.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_ARTISTS);
					
					MediaContainerUSB container3 = new MediaContainerUSB(MEDIA_TYPE.AUDIO, Constants.MEDIA_CONTAINER_TYPE.GENRE);
					container3.setDisplayName("Genres");
					container3.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_MUSIC_ALL_GENRES);
					
					MediaContainerUSB container4 = new MediaContainerUSB(MEDIA_TYPE.PLAYLIST, Constants.MEDIA_CONTAINER_TYPE.FOLDER);
					container4.setDisplayName("Playlists");
					container4.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_MUSIC_PLAYLISTS);
					
					// Five children are added in this order, so sourceCompleted receives 5; the
					// PLAYLIST-typed folder is added after hasAudio is set.
					getSubItems().add(container);
					getSubItems().add(container1);
					getSubItems().add(container2);
					getSubItems().add(container3);
					hasAudio = true;
					
					getSubItems().add(container4);
					
					sourceCompleted(null, getSubItems().size());
				}
				else if(getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_VIDEO)
				{
					// Then just add some source containers
					MediaContainerUSB container = new MediaContainerUSB(MEDIA_TYPE.VIDEO, Constants.MEDIA_CONTAINER_TYPE.ALL);
					container.setDisplayName("All");
					container.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_VIDEO_ALL);
	
					MediaContainerUSB container1 = new MediaContainerUSB(MEDIA_TYPE.VIDEO, Constants.MEDIA_CONTAINER_TYPE.DATE);
					container1.setDisplayName("By Date");
					container1.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_VIDEO_BY_DATE);
	
					MediaContainerUSB container2 = new MediaContainerUSB(MEDIA_TYPE.VIDEO, Constants.MEDIA_CONTAINER_TYPE.FOLDER);
					container2.setDisplayName("Folders");
					container2.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_VIDEO_ALBUMS);
	
					// Children are added as All, Folders, By Date, not in the order they were
					// built; sourceCompleted receives 3.
					getSubItems().add(container);
					getSubItems().add(container2);
					getSubItems().add(container1);
					hasVideo = true;
					
					sourceCompleted(null, getSubItems().size());
				
				}
				else if (getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_PICTURE)
				{
					// Then just add some source containers
					MediaContainerUSB container = new MediaContainerUSB(MEDIA_TYPE.PICTURE, Constants.MEDIA_CONTAINER_TYPE.ALL);
					container.setDisplayName("All");
					container.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALL);
	
					MediaContainerUSB container1 = new MediaContainerUSB(MEDIA_TYPE.PICTURE, Constants.MEDIA_CONTAINER_TYPE.DATE);
					container1.setDisplayName("By Date");
					container1.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_PICTURE_BY_DATE);
	
					MediaContainerUSB container2 = new MediaContainerUSB(MEDIA_TYPE.PICTURE, Constants.MEDIA_CONTAINER_TYPE.FOLDER);
					container2.setDisplayName("Albums");
					container2.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALBUMS);
	
					// Same order as the video branch, All, Albums, By Date, giving a count of 3.
					getSubItems().add(container);
					getSubItems().add(container2);
					getSubItems().add(container1);
					
					hasPictures = true;
					
					sourceCompleted(null, getSubItems().size());
				}
				else if(getFlowPath() == MEDIA_PATHS.ROOT_SOURCE_MUSIC_PLAYLISTS)
				{
					// This branch does not call sourceCompleted itself. The container is handed to
					// MediaContentsSourceAll, and run goes on to the broadcast as soon as the
					// second thread has started.
					Thread usb_thread = new Thread(new MediaContentsSourceAll(MediaUSBRoot.this, resolver, c, audioInt, loadAsync));
					usb_thread.start();
				}
				
	    		// Sent from the worker at the end of every branch, including when no flow path
	    		// matched.
	    		c.sendBroadcast(intentUpdate);
			}
		};

		t.start();
		
		// In synchronous mode join waits only for this worker, not for the nested playlist thread.
		// If the wait is interrupted, the trace is printed and the method returns, possibly before
		// the children are filled.
		if(!loadAsync)
		{
			try 
			{
				t.join();
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public Vector<MediaObject> getSubItems()
	{
		// Created lazily so callers get a list, not null, even before the first populate or reset.
		if(mSubItems == null)
			mSubItems = new Vector<MediaObject>();
		
		return mSubItems;
	}
	
	@Override
	public boolean isPlayableMedia() 
	{
		return false;
	}

	@Override
	public boolean populatesChildrenImmediately() 
	{
		return true;
	}

	@Override
	public void sourceCompleted(String deviceid, int totalMatches) 
	{	
		// The listener is told before the flag is set, so a listener that calls isSourceCompleted
		// inside onPopulateCompleted still sees false.
		if(mStatusListener != null)
			mStatusListener.onPopulateCompleted();
		mIsSourcesCompleted = true;
	}
	
	@Override
	public void sourceCancelled() 
	{
		if(mStatusListener != null)
			mStatusListener.onPopulateCancelled();
		// Cancellation also sets the flag, so isSourceCompleted returns true after either outcome
		// and cannot tell them apart.
		mIsSourcesCompleted = true;
	}

	@Override
	public boolean isSourceCompleted() 
	{
		return mIsSourcesCompleted;
	}

	@Override
	public void setMediaContainerPopulationStatusListener(IMediaContainerPopulationStatusListener l) 
	{
		mStatusListener = l;
	}

	@Override
	public IMediaContainerPopulationStatusListener getMediaContainerPopulationStatusListener() 
	{
		return mStatusListener;
	}

	@Override
	public void resetSubItems() 
	{
		// Replaces the list rather than clearing it, so references handed out earlier keep their
		// old contents.
		mSubItems = new Vector<MediaObject>();
	}



}
