/*
 * Gives a MediaItem a queue slot with its own random UUID. equals compares only these UUIDs, so
 * separate QueueItems holding the same MediaItem are unequal, and Playlist's indexOf calls locate
 * one exact slot. compareTo orders by sort name, or by title when the sort name is null.
 */
package com.selteza.android.playback.playlist;

import com.selteza.android.structure.MediaItem;

import java.util.UUID;

/** An item in the playlist's queue, identified by its own UUID.
 */
public class QueueItem implements Comparable {
    private MediaItem item;
    private UUID id;

    public QueueItem(MediaItem item) {
        super();
        id = UUID.randomUUID();
        this.item = null;
        this.item = item;
    }

    public MediaItem getItem() {
        return item;
    }
    
    public UUID getId() {
    	return id;
    }

	@Override
	public int compareTo(Object o) {
		int comparison;
		if (!(o instanceof QueueItem)) {
			// Anything that is not a QueueItem compares as equal.
			comparison = 0;
		} else {
			MediaItem selfItem = getItem();
			MediaItem entryItem = ((QueueItem) o).getItem();
			
			// Fall back to the secondary key.
			String selfKey = selfItem.getSortName() != null ? selfItem.getSortName() : selfItem.getTitle();
			String entryKey = entryItem.getSortName() != null ? entryItem.getSortName() : entryItem.getTitle();
			// Both keys must be non-null: an item with neither a sort name nor a title throws
			// NullPointerException.
			comparison = selfKey.compareTo(entryKey);
		}
		
		return comparison;
	}
	
	@Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (o instanceof QueueItem) {
        	QueueItem entry = (QueueItem) o;
        	UUID selfID = getId();
        	UUID entryID = entry.getId();
        	result = selfID.equals(entryID);
        }
        
        return result;
    }
}
