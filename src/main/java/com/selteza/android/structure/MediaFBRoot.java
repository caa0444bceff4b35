/*
 * Acts as the Facebook source root for one media type. The constructor picks the flow path and
 * display name from the type. PopulateChildren replaces the child list, then on a new thread adds
 * "All" and "Albums" MediaContainerFB children for video or pictures, reports completion to the
 * status listener, and broadcasts "Media_object_updated" with this node's ID. For music neither
 * branch matches, so no children are added and no completion is reported, but the broadcast is
 * still sent.
 */
package com.selteza.android.structure;

import android.content.Context;
import android.content.Intent;

import com.selteza.android.constants.Constants;
import com.selteza.android.constants.Constants.MEDIA_CONTAINER_TYPE;
import com.selteza.android.constants.Constants.MEDIA_PATHS;
import com.selteza.android.constants.Constants.MEDIA_TYPE;
import com.selteza.android.mediaplayer.interfaces.IMediaContainer;
import com.selteza.android.mediaplayer.interfaces.IMediaContainerPopulationStatusListener;
import com.selteza.android.playback.AudioSInterface;

import java.util.Vector;

public class MediaFBRoot extends MediaObject implements IMediaContainer
{
    /**
     * While this is null, sourceCompleted and sourceCancelled only set the flag.
     */
    protected IMediaContainerPopulationStatusListener mStatusListener = null;
    /**
     * Set by both sourceCompleted and sourceCancelled, and nothing in this class resets it, not
     * even resetSubItems.
     */
    protected boolean mIsSourcesCompleted = false;
    
    /**
     * For a type other than audio, video or picture, no flow path or display name is set.
     */
    public MediaFBRoot(MEDIA_TYPE type)
    {
        setMediaType(type);
        
        if(type == MEDIA_TYPE.AUDIO)
        {
            setFlowPath(MEDIA_PATHS.ROOT_SOURCE_MUSIC);
            setDisplayName("Music");
        }
        else if (type == MEDIA_TYPE.VIDEO)
        {
            setFlowPath(MEDIA_PATHS.ROOT_SOURCE_VIDEO);
            setDisplayName("Videos");
        } 
        else if (type == MEDIA_TYPE.PICTURE)
        {
            setFlowPath(MEDIA_PATHS.ROOT_SOURCE_PICTURE);
            setDisplayName("Photos");
        }  
    }
    
    public void PopulateChildren(final Context applicationContext , AudioSInterface audioInt)
    {
    	// The list is replaced on the caller's thread before the worker starts, so readers see an
    	// empty list until the thread adds children.
    	resetSubItems();
    	Thread thread = new Thread(){
    		public void run()
    		{
    			Intent intentUpdate = new Intent("Media_object_updated");
    		    intentUpdate.putExtra("ID", MediaFBRoot.this.getID()); 
    		    MEDIA_PATHS path = getFlowPath();
    		    // The flow path is read inside the thread, so a change made between start() and
    		    // this line would take effect.
    		    if(path== MEDIA_PATHS.ROOT_SOURCE_VIDEO){
    		    	MediaContainerFB allVideos = new MediaContainerFB(MEDIA_TYPE.VIDEO, MEDIA_CONTAINER_TYPE.ALL);
		            allVideos.setDisplayName("All");		    	
		            allVideos.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_VIDEO_ALL);
		            
		            MediaContainerFB vidAlbums = new MediaContainerFB(MEDIA_TYPE.VIDEO, MEDIA_CONTAINER_TYPE.FOLDER);
		            vidAlbums.setDisplayName("Albums");
		            vidAlbums.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_VIDEO_ALBUMS);
		            
		            getSubItems().add(allVideos);
		            getSubItems().add(vidAlbums);
		            
		            hasVideo = true;
		            
		            // Reports completion before the broadcast at the end of run; totalMatches here
		            // is 2.
		            sourceCompleted(null , getSubItems().size());
    		    } //When video part of the flow ends here.
    		    else if(path== MEDIA_PATHS.ROOT_SOURCE_PICTURE){
    		    	MediaContainerFB allPictures = new MediaContainerFB(MEDIA_TYPE.PICTURE, MEDIA_CONTAINER_TYPE.ALL);
		            allPictures.setDisplayName("All");		    	
		            allPictures.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALL);
		            
		            MediaContainerFB picAlbums = new MediaContainerFB(MEDIA_TYPE.PICTURE, MEDIA_CONTAINER_TYPE.FOLDER);
		            picAlbums.setDisplayName("Albums");
		            picAlbums.setFlowPath(MEDIA_PATHS.ROOT_SOURCE_PICTURE_ALBUMS);
		            
		            getSubItems().add(allPictures);
		            getSubItems().add(picAlbums);
		            
		            hasPictures = true;
		            
		            sourceCompleted(null , getSubItems().size());
    		    }
    		    
    		    // Sent for every path, including music, where no children were added.
    		    applicationContext.sendBroadcast(intentUpdate);
    		}
    	};
    	
    	thread.start();
    }
    
    /**
     * Creates the list on first access, so it never returns null.
     */
    public Vector<MediaObject> getSubItems()
    {
    	if(mSubItems ==null)
    		mSubItems = new Vector<MediaObject>();
    	return mSubItems;
    }
    
    public boolean isPlayableMedia()
    {
    	return false;
    }
    
    /**
     * Installs a new Vector instead of clearing, so anyone still holding the old one keeps its old
     * contents.
     */
    public void resetSubItems()
    {
    	mSubItems = new Vector<MediaObject>();
    }
    
    public boolean populatesChildrenImmediately()
    {
    	return false;
    }

    public void sourceCompleted(String deviceid, int totalMatches)
    {
        if (mStatusListener != null)
            mStatusListener.onPopulateCompleted();

        mIsSourcesCompleted = true;
    }

    public void sourceCancelled()
    {
        if (mStatusListener != null)
            mStatusListener.onPopulateCancelled();

        mIsSourcesCompleted = true;
    }

    public boolean isSourceCompleted()
    {
        return mIsSourcesCompleted;
    }

    public void setMediaContainerPopulationStatusListener(IMediaContainerPopulationStatusListener statusListener)
    {
        mStatusListener = statusListener;
    }

    public IMediaContainerPopulationStatusListener getMediaContainerPopulationStatusListener()
    {
        return mStatusListener;
    }

    /**
     * Always identifies this root as a Facebook source, whatever its media type.
     */
    public Constants.DEVICE_TYPE getDeviceType()
    {
        return Constants.DEVICE_TYPE.FACEBOOK;
    }
}
