/*
 * Holds an album id, album name, numeric limit and root media type given at construction, and on
 * attach hands them with the context's content resolver to a PlaylistLoader run on a new thread.
 * Completion state lives in the inherited loaded flag: showError and release both set it, and
 * isReady reports it. The path, id, url and host-based thumbnail setters do nothing, so those
 * values are never stored here.
 */
package com.selteza.android.structure;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.selteza.android.loader.PlaylistLoader;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.rmms.type.MediaTypes.MetadataKey;

public class ContentSource extends DeviceSource {
    private String albumId;
    private String albumName;
    private boolean cancelled = false;
    private int limit = -1;
    public Map<MetadataKey, String> metadata = new HashMap<>();
    private MediaType rootType = null;

    /**
     * Arguments are stored in order: title becomes albumId, root becomes albumName, path becomes
     * limit and callback becomes rootType, so the -1 and null field defaults are always
     * overwritten.
     */
    public ContentSource(String title, String root, int path, MediaType callback) {
        this.albumId = title;
        this.albumName = root;
        this.limit = path;
        this.rootType = callback;
    }

    @Override
    public SourceType getProvider() {
        SourceType ret = super.getProvider();
        return ret;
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
    public void setCallback(ItemKind callback) {
        super.setCallback(callback);
    }

    @Override
    public void setThumbnailWithHost(String host, String path, int port) {
    }

    @Override
    public void setThumbnailPath(String thumbnailPath) {
        super.setThumbnailPath(thumbnailPath);
    }

    @Override
    public void attach(Context ctx) {
        // Each call starts a separate thread and returns at once without waiting, and nothing here
        // stops an earlier loader that is still running.
        Thread runner = new Thread(new PlaylistLoader(this, ctx.getContentResolver(), ctx, this.albumId, this.albumName, this.limit));
        runner.start();
    }

    @Override
    public void showError(String errorMessage, int errorCode) {
        if (this.listener != null) {
            this.listener.execute();
        }
        this.loaded = true;
    }

    @Override
    public boolean isReady() {
        return this.loaded;
    }

    @Override
    public String notifyListeners() {
        return null;
    }

    @Override
    public void release() {
        this.loaded = true;
    }

    public MediaType getRootType() {
        return this.rootType;
    }
}
