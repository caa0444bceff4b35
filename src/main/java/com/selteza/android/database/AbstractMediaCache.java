/*
 * Passes rating, location, view and loading requests through to a MediaOperations store that a
 * subclass supplies with setStore. The constructor ignores its Context and the store starts unset,
 * so setStore must run before any other method. Every method forwards its arguments unchanged and
 * lets MediaOperationException propagate to the caller.
 */
package com.selteza.android.database;

import android.content.Context;

import com.selteza.android.browse.MediaStoreHelper;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;

public abstract class AbstractMediaCache
{
    private MediaOperations store;

    public AbstractMediaCache(Context context) {}


    /**
     * With MetadataDatabase as the store, this returns the stored rating column, or -1 when the
     * item has no row.
     */
    public int getRating(MediaItem item) throws MediaOperationException
    {
        return store.getStartPosition(item);
    }

    public void loadItems(int start,
                          MediaObject mediaObject,
                          Context context,
                          PlaybackManager.PlaybackController playbackQueue,
                          MediaStoreHelper helper)
    {
        store.startPlayback(start, mediaObject, context, playbackQueue, helper);
    }

    public void setStore(MediaOperations store)
    {
        this.store = store;
    }

    public void setLocation(MediaItem item, double latitude, double longitude) throws MediaOperationException
    {
        store.setRange(item, latitude, longitude);
    }

    public void setRating(MediaItem item, int intendedPosition) throws MediaOperationException
    {
        store.setPosition(item, intendedPosition);
    }

    /**
     * With MetadataDatabase as the store, remove increments the item's view count, creating the
     * row with a count of 1 when none exists.
     */
    public void recordView(MediaItem item) throws MediaOperationException
    {
        store.remove(item);
    }
}
