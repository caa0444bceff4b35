/*
 * Builds the "ratings" branch of a media browser tree for music, video or pictures. A root ratings
 * container fills itself at once with five threshold children: 1 to 4 or more stars, and exactly 5
 * stars. Each child is tagged with a flow path that encodes both the media type and the star
 * threshold. Opening a threshold child hands that threshold to a MediaContentsSeltezaRatings
 * worker on a new thread. PopulateChildren dispatches purely on the flow path, so setFlowPath must
 * be called before it. Finishing or cancelling is reported through the inherited status listener
 * and the mIsSourcesCompleted flag.
 */
package com.selteza.android.structure;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.selteza.android.constants.Constants.MEDIA_CONTAINER_TYPE;
import com.selteza.android.constants.Constants.MEDIA_PATHS;
import com.selteza.android.constants.Constants.MEDIA_TYPE;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.IMediaContainer;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.playback.PlaybackManager.PlaybackController;
import com.selteza.android.threads.MediaContentsSeltezaRatings;

/**
 * One class serves both levels of the tree; the flow path alone decides whether an instance acts
 * as a root or as a threshold node.
 */
public class MediaContainerSeltezaRatings extends MediaContainer implements IMediaContainer
{
    /**
     * Leaves the display name empty and sets no flow path, so callers must set both before the
     * container is shown or populated.
     */
    public MediaContainerSeltezaRatings(MEDIA_TYPE type, MEDIA_CONTAINER_TYPE containerType)
    {
        this(type, "", containerType);
    }
    
    public MediaContainerSeltezaRatings(MEDIA_TYPE type, String displayName, MEDIA_CONTAINER_TYPE containerType)
    {
        setMediaType(type);
        setDisplayName(displayName);
        setMediaContainerType(containerType);
    }
    
    /**
     * Maps the flow path to a builder, and all three media types share a threshold. For example,
     * ROOT_VIDEO_RATINGS_3_STAR_OR_MORE and ROOT_PICTURE_RATINGS_3_STAR_OR_MORE both call
     * PopulateIndividualStarRatings with 3. The content resolver and audioInt are used only by the
     * threshold branch.
     */
    public void PopulateChildren(final Context applicationContext, AudioSInterface audioInt)
    {
        ContentResolver cr = applicationContext.getContentResolver();
        MEDIA_PATHS path = getFlowPath();
        
        switch(path)
        {
            case ROOT_MUSIC_RATINGS:
            case ROOT_VIDEO_RATINGS:
            case ROOT_PICTURE_RATINGS:
                Populate1stLevelRatings(applicationContext);
                break;
                
            case ROOT_MUSIC_RATINGS_1_STAR_OR_MORE:
            case ROOT_VIDEO_RATINGS_1_STAR_OR_MORE:
            case ROOT_PICTURE_RATINGS_1_STAR_OR_MORE:
                PopulateIndividualStarRatings(applicationContext, cr, 1, audioInt);
                break;
                
            case ROOT_MUSIC_RATINGS_2_STAR_OR_MORE:
            case ROOT_VIDEO_RATINGS_2_STAR_OR_MORE:
            case ROOT_PICTURE_RATINGS_2_STAR_OR_MORE:
                PopulateIndividualStarRatings(applicationContext, cr, 2, audioInt);
                break;
                
            case ROOT_MUSIC_RATINGS_3_STAR_OR_MORE:
            case ROOT_VIDEO_RATINGS_3_STAR_OR_MORE:
            case ROOT_PICTURE_RATINGS_3_STAR_OR_MORE:
                PopulateIndividualStarRatings(applicationContext, cr, 3, audioInt);
                break;
                
            case ROOT_MUSIC_RATINGS_4_STAR_OR_MORE:
            case ROOT_VIDEO_RATINGS_4_STAR_OR_MORE:
            case ROOT_PICTURE_RATINGS_4_STAR_OR_MORE:
                PopulateIndividualStarRatings(applicationContext, cr, 4, audioInt);
                break;
                
            case ROOT_MUSIC_RATINGS_5_STAR:
            case ROOT_VIDEO_RATINGS_5_STAR:
            case ROOT_PICTURE_RATINGS_5_STAR:
                PopulateIndividualStarRatings(applicationContext, cr, 5, audioInt);
                break;

            // For any other flow path nothing is added and no listener callback fires, so
            // isSourceCompleted keeps its previous value.
            default:
                break;
        }
    }
    
    /**
     * Runs synchronously on the caller's thread and derives the media type from the root flow
     * path. It then creates the five threshold children with matching flow paths, for example
     * ROOT_MUSIC_RATINGS to ROOT_MUSIC_RATINGS_1_STAR_OR_MORE through ROOT_MUSIC_RATINGS_5_STAR.
     */
    private void Populate1stLevelRatings(Context applicationContext)
    {
        MEDIA_TYPE type = null;
        
        // The update broadcast carries this container's ID so receivers can find which node
        // changed; it is sent only after the children are in place.
        Intent intentUpdate = new Intent("Media_object_updated");
        intentUpdate.putExtra("ID", this.getID()); 
        
        MEDIA_PATHS path = getFlowPath();
        
        switch(path)
        {
            case ROOT_MUSIC_RATINGS:
                type = MEDIA_TYPE.AUDIO;
                break;
                
            case ROOT_VIDEO_RATINGS:
                type = MEDIA_TYPE.VIDEO;
                break;
                
            case ROOT_PICTURE_RATINGS:
                type = MEDIA_TYPE.PICTURE;
                break;

            default:
                break;
        }
        
        // The type stays null when the path is not one of the three roots, and then nothing is
        // added, broadcast or reported.
        if (type != null )
        {
            MediaContainer one_star_or_more = new MediaContainerSeltezaRatings(type, MEDIA_CONTAINER_TYPE.DIRECTORY);
            one_star_or_more.setDisplayName("1 Or More Stars");
            
            MediaContainer two_star_or_more = new MediaContainerSeltezaRatings(type, MEDIA_CONTAINER_TYPE.DIRECTORY);
            two_star_or_more.setDisplayName("2 Or More Stars");
            
            MediaContainer three_star_or_more = new MediaContainerSeltezaRatings(type, MEDIA_CONTAINER_TYPE.DIRECTORY);
            three_star_or_more.setDisplayName("3 Or More Stars");
            
            MediaContainer four_star_or_more = new MediaContainerSeltezaRatings(type, MEDIA_CONTAINER_TYPE.DIRECTORY);
            four_star_or_more.setDisplayName("4 Or More Stars");
            
            MediaContainer five_star = new MediaContainerSeltezaRatings(type, com.selteza.android.constants.Constants.MEDIA_CONTAINER_TYPE.DIRECTORY);
            five_star.setDisplayName("5 Stars");
            
            // The switch sets the flow paths and also raises the inherited hasAudio, hasVideo or
            // hasPictures flag for the type.
            switch(type)
            {
                case AUDIO:
                    one_star_or_more.setFlowPath(MEDIA_PATHS.ROOT_MUSIC_RATINGS_1_STAR_OR_MORE);
                    two_star_or_more.setFlowPath(MEDIA_PATHS.ROOT_MUSIC_RATINGS_2_STAR_OR_MORE);
                    three_star_or_more.setFlowPath(MEDIA_PATHS.ROOT_MUSIC_RATINGS_3_STAR_OR_MORE);
                    four_star_or_more.setFlowPath(MEDIA_PATHS.ROOT_MUSIC_RATINGS_4_STAR_OR_MORE);
                    five_star.setFlowPath(MEDIA_PATHS.ROOT_MUSIC_RATINGS_5_STAR);
                    hasAudio = true;
                    break;

                case VIDEO:
                    one_star_or_more.setFlowPath(MEDIA_PATHS.ROOT_VIDEO_RATINGS_1_STAR_OR_MORE);
                    two_star_or_more.setFlowPath(MEDIA_PATHS.ROOT_VIDEO_RATINGS_2_STAR_OR_MORE);
                    three_star_or_more.setFlowPath(MEDIA_PATHS.ROOT_VIDEO_RATINGS_3_STAR_OR_MORE);
                    four_star_or_more.setFlowPath(MEDIA_PATHS.ROOT_VIDEO_RATINGS_4_STAR_OR_MORE);
                    five_star.setFlowPath(MEDIA_PATHS.ROOT_VIDEO_RATINGS_5_STAR);
                    hasVideo = true;
                    break;

                case PICTURE:
                    one_star_or_more.setFlowPath(MEDIA_PATHS.ROOT_PICTURE_RATINGS_1_STAR_OR_MORE);
                    two_star_or_more.setFlowPath(MEDIA_PATHS.ROOT_PICTURE_RATINGS_2_STAR_OR_MORE);
                    three_star_or_more.setFlowPath(MEDIA_PATHS.ROOT_PICTURE_RATINGS_3_STAR_OR_MORE);
                    four_star_or_more.setFlowPath(MEDIA_PATHS.ROOT_PICTURE_RATINGS_4_STAR_OR_MORE);
                    five_star.setFlowPath(MEDIA_PATHS.ROOT_PICTURE_RATINGS_5_STAR);
                    hasPictures = true;
                    break;

                default:
                    break;
            }
                
            // The add order fixes the display order: ascending thresholds, with the exact 5 star
            // node last.
            getSubItems().add(one_star_or_more);
            getSubItems().add(two_star_or_more);
            getSubItems().add(three_star_or_more);
            getSubItems().add(four_star_or_more);
            getSubItems().add(five_star);                
        
            
            // The broadcast goes out before the listener is told of completion. totalMatches is
            // the list size, which is 5 when the list started empty.
            applicationContext.sendBroadcast(intentUpdate);
            sourceCompleted(null, getSubItems().size());
        }
        
    }
    
    /**
     * Resolves the media type and playback controller from a threshold flow path, then starts the
     * worker and returns at once, so the results arrive later. Audio gets no controller, video
     * uses PlaybackManager's video controller and pictures use its image controller.
     * PopulateChildren only calls this for the fifteen threshold paths, so the type is never left
     * null on that route.
     */
    private void PopulateIndividualStarRatings(Context applicationContext, ContentResolver cr, int ratings, AudioSInterface audio_int)
    {
        MEDIA_TYPE type = null;
        PlaybackController controller = null;
        
        MEDIA_PATHS path = getFlowPath();
        
        switch(path)
        {
            case ROOT_MUSIC_RATINGS_1_STAR_OR_MORE:
            case ROOT_MUSIC_RATINGS_2_STAR_OR_MORE:
            case ROOT_MUSIC_RATINGS_3_STAR_OR_MORE:
            case ROOT_MUSIC_RATINGS_4_STAR_OR_MORE:
            case ROOT_MUSIC_RATINGS_5_STAR:
                type = MEDIA_TYPE.AUDIO;
                break;

            case ROOT_VIDEO_RATINGS_1_STAR_OR_MORE:
            case ROOT_VIDEO_RATINGS_2_STAR_OR_MORE:
            case ROOT_VIDEO_RATINGS_3_STAR_OR_MORE:
            case ROOT_VIDEO_RATINGS_4_STAR_OR_MORE:
            case ROOT_VIDEO_RATINGS_5_STAR:
                type = MEDIA_TYPE.VIDEO;
                controller = PlaybackManager.getInstance(applicationContext).video();
                break;
                
            case ROOT_PICTURE_RATINGS_1_STAR_OR_MORE:
            case ROOT_PICTURE_RATINGS_2_STAR_OR_MORE:
            case ROOT_PICTURE_RATINGS_3_STAR_OR_MORE:
            case ROOT_PICTURE_RATINGS_4_STAR_OR_MORE:
            case ROOT_PICTURE_RATINGS_5_STAR:
                type = MEDIA_TYPE.PICTURE;
                controller = PlaybackManager.getInstance(applicationContext).image();
                break;

            default:
                break;
        }
        
        // The worker receives this container, the threshold (1 to 5), the resolver, context, audio
        // interface and controller. No reference to the thread is kept, so nothing here can join
        // or interrupt it.
        Thread playlistThread = new Thread(new MediaContentsSeltezaRatings(this, type, cr, applicationContext, ratings, audio_int, controller));
        playlistThread.start();
        
    }

    /**
     * Reports false because threshold nodes fill on a background thread. Callers should wait for
     * the status listener or poll isSourceCompleted rather than read the children right away.
     */
    @Override
    public boolean populatesChildrenImmediately() 
    {
        return false;
    }
    
    /**
     * Cancelling sets the same completion flag as finishing, so isSourceCompleted alone cannot
     * tell the two outcomes apart.
     */
    public void sourceCancelled()
    {
        if (mStatusListener != null)
            mStatusListener.onPopulateCancelled();

        mIsSourcesCompleted = true;
    }

    /**
     * The device ID and match count are not used here; only the listener callback and the flag
     * change.
     */
    public void sourceCompleted(String deviceid, int totalMatches)
    {
        if (mStatusListener != null)
            mStatusListener.onPopulateCompleted();

        mIsSourcesCompleted = true;
    }

    public boolean isSourceCompleted()
    {
        return mIsSourcesCompleted;
    }
    
	/**
	 * These containers carry no USB, DLNA, Facebook or Picasa grouping keys: the setters discard
	 * their input and the getters return null.
	 */
	@Override
	public void setUSBGroupingKey(String mGroupingKey) {
	}

	@Override
	public String getUSBGroupingKey() {
		return null;
	}

	@Override
	public String getUSBSecondaryKey() {
		return null;
	}

	@Override
	public void setUSBSecondaryKey(String mSecondaryKey) {
		
	}

	@Override
	public void setDLNAGroupingKey(String mGroupingKey) {
		
	}

	@Override
	public String getDLNAGroupingKey() {
		return null;
	}

	@Override
	public String getDLNASecondaryKey() {
		return null;
	}

	@Override
	public void setDLNASecondaryKey(String mSecondaryKey) {
		
	}

	@Override
	public void setFBGroupingKey(String mGroupingKey) {
		
	}

	@Override
	public String getFBGroupingKey() {
		return null;
	}

    /**
     * Every ratings node, at either level, shows the same ratings button drawable.
     */
    @Override
    public int getDefaultImageResource() {
        
        return R.drawable.btn_my_ratings;
    }

   public void setPicasaGroupingKey(String mGroupingKey) {
   }

   @Override
   public String getPicasaGroupingKey() {
      return null;
   }
}
