/*
 * Sets up a picture-album collection whose save, restore, listing and delete behaviours all use
 * the ALBUMS preference file, then records its name.
 */
package com.selteza.android.structure.collections;

import android.content.Context;

public class V1Album extends GenericCollection
{

	public V1Album(Context c, String name)
	{
		super(c);

        setPlaylistRestoreBehavior(new V1CollectionRestore("ALBUMS"));
        setPlaylistSaveBehavior(new V1CollectionSave("ALBUMS"));
        setPlaylistRetreiveAllBehavior(new V1RetreiveAllAlbums("ALBUMS"));
        setPlaylistDeleteBehavior(new V1CollectionDelete("ALBUMS"));
        
        setPlaylistName(name);
        
	}

}
