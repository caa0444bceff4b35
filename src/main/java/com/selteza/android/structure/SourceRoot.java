/*
 * Top-level media node for one media type whose provider is always reported as FACEBOOK. The
 * constructor sets the flow path and title from the type. attach() clears the sub-items and starts
 * a SourceLoaderThread, which adds the children and calls showError. showError runs the listener
 * and sets loaded, which isReady returns.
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

public class SourceRoot extends MediaObject implements PlayerController {

    /**
     * The listener is transient, so it is skipped by Java serialization. It must be set again
     * through setCallback after an object is restored.
     */
    protected transient Callback listener = null;
    protected boolean loaded = false;

    /**
     * An AUDIO, VIDEO or PICTURE type sets a flow path and a localized title. Any other type
     * leaves both unset. MainActivity.getAppContext must return a usable context when this runs.
     */
    public SourceRoot(MediaType type) {
        super();
        setMediaType(type);
        Context ctxt = MainActivity.getAppContext();
        if (type ==  MediaType.AUDIO) {
            setFlowPath(BrowseRoot.ROOT_SOURCE_MUSIC);
            setTitle(ctxt.getString(R.string.music));
        } else if (type == MediaType.VIDEO) {
            setFlowPath(BrowseRoot.ROOT_SOURCE_VIDEO);
            setTitle(ctxt.getString(R.string.videos));
        } else if (type == MediaType.PICTURE) {
            setFlowPath(BrowseRoot.ROOT_SOURCE_PICTURE);
            setTitle(ctxt.getString(R.string.photos));
        }
    }

    @Override
    public SourceType getProvider() {
        return SourceType.FACEBOOK;
    }

    @Override
    public void setCallback(Callback callback) {
        listener = callback;
    }

    @Override
    public void showError(String errorMessage, int size) {
        if (null != listener) {
            listener.execute();
        }
        loaded = true;
    }

    @Override
    public void attach(Context context) {
        // Resetting first means a repeated attach replaces the children rather than adding to
        // them. The children are added later, on the loader thread.
        resetSubItems();
        SourceLoaderThread thread = new SourceLoaderThread(this, context);
        thread.start();
    }

    @Override
    public Vector<MediaObject> getSubItems() {
       // Created lazily, so callers never receive null even before attach.
       if (null == subItems) {
           subItems = new Vector<>();
       }
        return subItems;
    }

    @Override
    public boolean isBrowsable() {
        return false;
    }

    @Override
    public void release() {
        loaded = true;
    }

    @Override
    public boolean isReady() {
        return this.loaded;
    }

    @Override
    public void resetSubItems() {
        // Assigns a new Vector, so a reference to the old list held elsewhere keeps its old
        // contents.
        subItems = new Vector<>();
    }
}
