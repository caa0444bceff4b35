/*
 * Abstract base for loaders that fill a result list by media type and attach, remove or refresh
 * items, with a cancelled flag set under the instance lock.
 */
package com.selteza.android.browse;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.structure.MediaObject;

import java.util.Vector;

public abstract class MediaLoader {

	protected boolean cancelled = false;

	public abstract int loadItems(MediaType mediaType, Vector<MediaObject> results);
	
	public abstract void attachTo(MediaType mediaType, MediaObject parentItem);
	public abstract void removeItem(MediaObject item);
	public abstract void refreshItem(MediaObject item);
	
	public void cancel() {
		synchronized (this) {
			cancelled = true;
		}
	}
	
}
