/*
 * Turns every key of a SharedPreferences file into a picture playlist container for album
 * browsing. The constructor only stores the file name; retreiveAll opens that file through the
 * given Context, and each key becomes one container whose display name is the key, while the
 * stored values are ignored.
 */
package com.selteza.android.structure.collections;

import android.content.Context;
import android.content.SharedPreferences;

import com.selteza.android.constants.Constants;
import com.selteza.android.structure.MediaContainerSeltezaCollection;
import com.selteza.android.structure.MediaObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class V1RetreiveAllAlbums implements CollectionRetreiveAllCollectionsBehavior{
	/**
	 * Reassigned on each retreiveAll call, so it refers to the file opened by the latest call.
	 */
	private SharedPreferences mPreferences = null; 
	
	private String	mPreferencesLocation					= null;
	
	public	V1RetreiveAllAlbums(String v1PreferenceFilePath)
	{
		mPreferencesLocation = v1PreferenceFilePath;
	}
	
	@Override
	public List<MediaObject> retreiveAll(Context v1Context) {
		// Mode 0 equals Context.MODE_PRIVATE; a file with no entries gives an empty map and so an
		// empty list.
		mPreferences = v1Context.getSharedPreferences(mPreferencesLocation, 0);
		List<MediaObject>	playLists = new ArrayList();
		Map<String, ?> values = mPreferences.getAll();
        // No sorting is applied, so the list follows the key order of the returned map.
        for(String albumName : values.keySet())
        {
        	MediaContainerSeltezaCollection currentPlaylist = new MediaContainerSeltezaCollection(
        			Constants.MEDIA_TYPE.PLAYLIST, Constants.MEDIA_CONTAINER_TYPE.PLAYLIST);
        	// The entries inside are pictures, although the container itself is typed PLAYLIST.
        	currentPlaylist.setContainerMediaType(Constants.MEDIA_TYPE.PICTURE);
        	currentPlaylist.setDisplayName(albumName);
		   	currentPlaylist.setFlowPath(Constants.MEDIA_PATHS.ROOT_PICTURE_PLAYLISTS_PLAYLIST);
    		playLists.add(currentPlaylist);
        }
        return playLists;
	}

}
