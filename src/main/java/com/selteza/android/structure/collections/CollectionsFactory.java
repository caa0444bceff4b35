/*
 * Maps a media type or an edit mode to the matching collection, collection-listing or
 * ratings-database class, so callers choose storage by kind. Each method switches over its enum
 * and returns null for any value that has no case.
 */
package com.selteza.android.structure.collections;

import android.content.Context;

import com.selteza.android.constants.Constants;
import com.selteza.android.constants.Constants.COLLECTION_EDIT_MODE;
import com.selteza.android.constants.Constants.MEDIA_TYPE;
import com.selteza.android.database.RatingsDatabaseCollection;
import com.selteza.android.database.RatingsMusic;
import com.selteza.android.database.RatingsPicture;
import com.selteza.android.database.RatingsVideo;

public class CollectionsFactory
{
    /**
     * The AUDIO and PICTURE listers read the same preference names, PLAYLISTS and ALBUMS, that
     * V1Playlist and V1Album save under, so they list what those collections store.
     */
    public CollectionRetreiveAllCollectionsBehavior createRetreiveAllCollectionsBehavior(MEDIA_TYPE t)
    {
        CollectionRetreiveAllCollectionsBehavior user = null;

        switch(t)
        {
            case AUDIO:
                user = new V1RetreiveAllPlaylists("PLAYLISTS");
                break;

            case VIDEO:
                user = new V1RetreiveAllVideoPlaylists("VIDEO_PLAYLISTS");
                break;

            case PICTURE:
                user = new V1RetreiveAllAlbums("ALBUMS");
                break;
        }

        return user;

    }
    
	public GenericCollection createCollection(MEDIA_TYPE t, Context context, String name)
	{
		GenericCollection user = null;
		
		switch(t)
		{
			case AUDIO:
				user = new V1Playlist(context, name);
				break;
				
			case VIDEO:
				user = new V1VideoPlaylist(context, name);
				break;
				
			case PICTURE:
				user = new V1Album(context, name);
				break;
		}
		
		return user;
	}
	
	/**
	 * The create, edit and delete modes of one kind all yield the same class, because the mode
	 * only selects the kind; for example, PHOTO_ALBUM_DELETE gives a V1Album with the given name.
	 */
	public GenericCollection createCollection(COLLECTION_EDIT_MODE edit_mode, Context context, String name)
	{
		GenericCollection user = null;
		
		switch(edit_mode)
		{
			case PLAYLIST_EDIT:
			case PLAYLIST_CREATE:
			case PLAYLIST_DELETE:
				user = new V1Playlist(context, name);
				break;
				
			case VIDEO_PLAYLIST_EDIT:
			case VIDEO_PLAYLIST_CREATE:
			case VIDEO_PLAYLIST_DELETE:
				user = new V1VideoPlaylist(context, name);
				break;
				
			case PHOTO_ALBUM_EDIT:
			case PHOTO_ALBUM_CREATE:
			case PHOTO_ALBUM_DELETE:
				user = new V1Album(context, name);
				break;
		}
		
		return user;
	}
	
	/**
	 * Builds a new ratings object on each call.
	 */
	public RatingsDatabaseCollection createRatingsDatabaseAPI(Context c, Constants.MEDIA_TYPE type)
	{
		RatingsDatabaseCollection user = null;
		
		switch(type)
		{
			case AUDIO:
				user = new RatingsMusic(c);
				break;
				
			case VIDEO:
				user = new RatingsVideo(c);
				break;
				
			case PICTURE:
				user = new RatingsPicture(c);
				break;
		}
		
		return user;
	}
}
