/*
 * Describes a folder whose provider is reported as PICASA. On attach it loads its contents with
 * AllMediaLoader for the all-videos and all-pictures flows, or with AlbumCacheLoader for album and
 * folder flows, each on a new thread. Before starting a loader it calls perform on the previous
 * one held in activeLoader, if that loader is still reachable, and then records the new one. The
 * parent's loaded flag is set by showError and release and read by isReady.
 */
package com.selteza.android.structure;

import android.content.ContentResolver;
import android.content.Context;

import java.lang.ref.WeakReference;

import com.selteza.android.loader.AlbumCacheLoader;
import com.selteza.android.loader.AllMediaLoader;
import com.selteza.android.loader.RunnableTask;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;

public class PicasaFolderSource extends DeviceSource {
    /**
     * The reference is weak, so a loader nothing else refers to can be garbage collected while
     * this source lives, and transient, so it is left out when the source is serialized. Once the
     * loader is gone, get() returns null and that case is skipped.
     */
    private transient WeakReference<RunnableTask> activeLoader = null;
    private String accountName = null;
    private String subtitle = null;

    public PicasaFolderSource(MediaType title, String root, ItemKind path) {
        setMediaType(title);
        setTitle(root);
        setCallback(path);
    }

    public PicasaFolderSource() {
        this(MediaType.UNKNOWN, "", ItemKind.UNKNOWN);
    }

    public PicasaFolderSource(MediaType title, ItemKind root) {
        this(title, "", root);
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public SourceType getProvider() {
        return MediaConstants.SourceType.PICASA;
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
        ContentResolver resolver = ctx.getContentResolver();
        // Flow paths in neither list start no loader and leave the previous loader untouched.
        if (getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_ALL || getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_ALL) {
            // stop the previous loader before starting a new one
            RunnableTask work = this.activeLoader != null ? this.activeLoader.get() : null;
            if (work != null) {
                work.perform();
            }
            AllMediaLoader loader = new AllMediaLoader(this, resolver, ctx);
            // The reference is replaced before the thread starts, so the next attach finds this
            // loader.
            this.activeLoader = new WeakReference<>(loader);
            Thread runner = new Thread(loader);
            runner.start();
        } else if (getFlowPath() == BrowseRoot.ROOT_PICTURE_ALBUMS || getFlowPath() == BrowseRoot.ROOT_PICTURE_ALBUMS_ALBUM || getFlowPath() == BrowseRoot.ROOT_PICTURE_FOLDERS || getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_ALBUMS || getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_ALBUMS_ALBUM || getFlowPath() == BrowseRoot.ROOT_VIDEO_ALBUMS || getFlowPath() == BrowseRoot.ROOT_VIDEO_ALBUMS_ALBUM || getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_ALBUMS || getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_ALBUMS_ALBUM) {
            // Same handover as the branch above: the previous loader, if still reachable, gets
            // perform called before AlbumCacheLoader replaces it in activeLoader.
            RunnableTask work = this.activeLoader != null ? this.activeLoader.get() : null;
            if (work != null) {
                work.perform();
            }
            AlbumCacheLoader loader = new AlbumCacheLoader(this, resolver, ctx);
            this.activeLoader = new WeakReference<>(loader);
            Thread runner = new Thread(loader);
            runner.start();
        }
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
        // This only marks the source loaded; activeLoader is left as it is.
        this.loaded = true;
    }

    public void setAccountName(String title) {
        this.accountName = title;
    }

    public String getAccountName() {
        return this.accountName;
    }
}
