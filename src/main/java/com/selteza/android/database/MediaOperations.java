/*
 * Contract for acting on one selected media item: setting its start and end range, setting its
 * position, reading its start position and removing it, each of which can fail with
 * MediaOperationException. A separate method starts playback from a position in a source object
 * using the given context, controller and store helper.
 */
package com.selteza.android.database;

import android.content.Context;

import com.selteza.android.browse.MediaStoreHelper;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;

/**
 * Operations on a selected media item.
 */

public interface MediaOperations {
	
    public void setRange(MediaItem item, double start, double end) throws MediaOperationException;
	public void setPosition(MediaItem item, int position) throws MediaOperationException;
	public int getStartPosition(MediaItem item) throws MediaOperationException;
	public void remove(MediaItem item) throws MediaOperationException;
	public void startPlayback(int position, MediaObject source, Context ctx, PlaybackManager.PlaybackController pq, MediaStoreHelper msh);
						
}
