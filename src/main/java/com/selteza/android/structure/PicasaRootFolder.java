/*
 * Top-level Picasa folder for one media type. The constructor gives audio, video and picture their
 * own browse root and localized title. attach clears the sub-items and starts a RootSourceLoader
 * with this folder and the context. showError and release both mark loading finished, which is
 * what isReady reports; showError also runs any registered callback first.
 */
package com.selteza.android.structure;

import android.content.Context;

import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.Callback;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;

import java.util.Vector;

public class PicasaRootFolder extends MediaObject implements PlayerController {
	protected transient Callback contentListener = null;

	protected boolean loadFinished = false;

    /**
     * For any type other than AUDIO, VIDEO or PICTURE, the flow path and title stay null.
     */
    public PicasaRootFolder(MediaType type) {
        this.setMediaType(type);
		Context context = MainActivity.getAppContext();
		if (type == MediaType.AUDIO) {
			setFlowPath(BrowseRoot.ROOT_SOURCE_MUSIC);
			setTitle(context.getString(R.string.music));
		} else if (type == MediaType.VIDEO) {
			setFlowPath(BrowseRoot.ROOT_SOURCE_VIDEO);
			setTitle(context.getString(R.string.videos));
		} else if (type == MediaType.PICTURE) {
			setFlowPath(BrowseRoot.ROOT_SOURCE_PICTURE);
			setTitle(context.getString(R.string.photos));
		}
	}

	@Override
	public void setCallback(Callback listener) {
		this.contentListener = listener;
	}

	/**
	 * Notifies the callback of the failure and marks loading as finished.
	 */
	@Override
	public void showError(String message, int errorId) {
		// The callback is optional; with none set, the error only ends the load state.
		if (contentListener != null) {
			contentListener.execute();
		}
		loadFinished = true;
	}

	@Override
	public SourceType getProvider() {
		return SourceType.PICASA;
	}

	@Override
	public void attach(Context context) {
		// Sub-items are replaced with an empty vector before the loader thread starts, so repeated
		// attaches do not keep entries from earlier loads.
		resetSubItems();
		(new RootSourceLoader(this, context)).start();
	}

	@Override
	public void release() {
		loadFinished = true;
	}

	@Override
	public boolean isReady() {
		return loadFinished;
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
	public Vector<MediaObject> getSubItems() {
		// Recreates the vector lazily if a subclass or deserialization left it null, so callers
		// always get a non-null vector.
		if (subItems == null) {
			subItems = new Vector<MediaObject>();
		}
		return subItems;
	}

}
