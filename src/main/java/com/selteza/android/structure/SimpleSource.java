/*
 * Describes a source built from a file path, title, media type and item kind, whose attach clears
 * its sub-items and then starts a DropboxCrawlTask for it. The inherited loaded flag is set by
 * showError and release and reported by isReady.
 */
package com.selteza.android.structure;

import android.content.Context;

import com.selteza.android.loader.DropboxCrawlTask;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;

public class SimpleSource extends DeviceSource {
    /**
     * Despite the parameter names, the first argument goes to setFilePath and the second to
     * setTitle.
     */
    public SimpleSource(String title, String path, MediaType type, ItemKind callback) {
        setFilePath(title);
        setTitle(path);
        setMediaType(type);
        setCallback(callback);
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public void setId(String item) {
    }

    @Override
    public void setPath(String path) {
    }

    @Override
    public void setUrl(String url) {
    }

    @Override
    public void attach(Context ctx) {
        resetSubItems();
        DropboxCrawlTask.start(this, ctx, getMediaType());
    }

    @Override
    public void showError(String errorMessage, int errorCode) {
        if (listener != null) {
            listener.execute();
        }
        loaded = true;
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    @Override
    public String notifyListeners() {
        return null;
    }

    @Override
    public void release() {
        loaded = true;
    }
}
