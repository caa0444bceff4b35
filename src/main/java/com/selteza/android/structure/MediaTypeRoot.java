/*
 * Browse root for one media type, whose children are built by a RootChildrenLoader thread. load
 * replaces the children and starts the loader. attach lets the loader run in the background, while
 * initialize waits for it to finish. When the loader finishes it calls showError, which invokes
 * the listener and sets loaded, the flag that isReady reports; release also sets it.
 */
package com.selteza.android.structure;

import android.content.ContentResolver;
import android.content.Context;

import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.Callback;
import com.selteza.android.mediaplayer.interfaces.ContextReceiver;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;

import java.util.Vector;

/* This node serves as the root of folder hierarchy for a specific media type (video, music or photo). */
public class MediaTypeRoot extends MediaObject implements PlayerController, ContextReceiver {
	
	protected transient Callback listener = null;
	protected boolean loaded = false;

	/**
	 * Only AUDIO, VIDEO and PICTURE set a flow path and title; any other type leaves both unset.
	 */
	public MediaTypeRoot(MediaType mediaType) {
		setMediaType(mediaType);
		// Requires MainActivity's application context to be non-null.
		Context context = MainActivity.getAppContext();
		if (mediaType == MediaType.AUDIO) {
			setFlowPath(BrowseRoot.ROOT_SOURCE_MUSIC);
			setTitle(context.getString(R.string.music));
		}
		else if (mediaType == MediaType.VIDEO) {
			setFlowPath(BrowseRoot.ROOT_SOURCE_VIDEO);
			setTitle(context.getString(R.string.videos));
		}
		else if (mediaType == MediaType.PICTURE) {
			setFlowPath(BrowseRoot.ROOT_SOURCE_PICTURE);
			setTitle(context.getString(R.string.photos));
		}
	}
	
	public void load(Context context, boolean connect) {
		ContentResolver resolver = context.getContentResolver();
		resetSubItems();
		Thread loadThread = new RootChildrenLoader(this, resolver, context, connect);
		loadThread.start();
		// Without connect, the children are loaded synchronously
		if (!connect) {
			try {
				// join blocks the caller until run() returns. If the thread is interrupted, the
				// stack trace is printed and load returns, possibly before the children are in
				// place.
				loadThread.join();
			}
			catch (InterruptedException ie) { ie.printStackTrace(); }
		}
	}

	@Override
	public void setCallback(Callback callback) {
		listener = callback;
	}

	@Override
	public void showError(String message, int num) {
		if (listener != null) {
			listener.execute();
		}
		loaded = true;
	}

	@Override
	public void attach(Context context) {
		load(context, true);
	}

	@Override
	public void initialize(Context context) {
		load(context, false);
	}
	
	@Override
	public void release() {
		loaded = true;
	}

	@Override
	public Vector<MediaObject> getSubItems() {
		// Creates the list lazily, so callers never receive null.
		if (subItems == null)
			subItems = new Vector<MediaObject>();
		return subItems;
	}

	@Override
	public boolean isBrowsable() {
		return false;
	}

	@Override
	public void resetSubItems() {
		subItems = new Vector<MediaObject>();
	}
	
	@Override
	public boolean isReady() {
		return loaded;
	}
	
}
