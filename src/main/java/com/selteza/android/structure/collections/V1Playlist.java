/*
 * Sets up an audio playlist whose save, restore, listing and delete behaviours all use the
 * PLAYLISTS preference file, then records its name.
 */
package com.selteza.android.structure.collections;

import android.content.Context;

public class V1Playlist extends GenericCollection
{
	public V1Playlist(Context c, String name)
	{
		super(c);
		
		setPlaylistRestoreBehavior(new V1CollectionRestore("PLAYLISTS"));
		setPlaylistSaveBehavior(new V1CollectionSave("PLAYLISTS"));
		setPlaylistRetreiveAllBehavior(new V1RetreiveAllPlaylists("PLAYLISTS"));
		setPlaylistDeleteBehavior(new V1CollectionDelete("PLAYLISTS"));
		
		setPlaylistName(name);
	}
	
}
