/*
 * Declares how a named collection's stored items are read back as a list of media items.
 */
package com.selteza.android.structure.collections;

import android.content.Context;

import com.selteza.android.structure.MediaItem;

import java.util.List;

import org.json.JSONException;

public interface CollectionRestoreBehavior
{
	public List<MediaItem> restore(Context c, String playlist_name) throws JSONException;
}
