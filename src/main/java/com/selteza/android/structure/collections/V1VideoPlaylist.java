/*
 * Video playlist collection that connects its restore, save, list and delete behaviors to the one
 * preferences file named "VIDEO_PLAYLISTS", so that all four read and write the same stored data.
 */
package com.selteza.android.structure.collections;

import android.content.Context;

public class V1VideoPlaylist extends GenericCollection {
	
	
	public	V1VideoPlaylist(Context v1Context, String playlistName)
	{
		super(v1Context);
		setPlaylistRestoreBehavior(new V1CollectionRestore("VIDEO_PLAYLISTS"));
		setPlaylistSaveBehavior(new V1CollectionSave("VIDEO_PLAYLISTS"));
		setPlaylistRetreiveAllBehavior(new V1RetreiveAllVideoPlaylists("VIDEO_PLAYLISTS"));
		setPlaylistDeleteBehavior(new V1CollectionDelete("VIDEO_PLAYLISTS"));
		// The name is set only after all four behaviors are in place.
		setPlaylistName(playlistName);
		
	}
	
	
	
}
