/*
 * Declares how a named list of media items is written out for a given context.
 */
package com.selteza.android.structure.collections;

import android.content.Context;

import com.selteza.android.structure.MediaItem;

import java.io.IOException;
import java.util.List;

public interface CollectionSaveBehavior
{
	public void save(Context c, String playlist_name, List<MediaItem> playlist) throws IOException;
}
