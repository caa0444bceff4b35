/*
 * Describes a folder whose provider is reported as FACEBOOK, and loads its contents on attach by
 * choosing a loader from the inherited flow path and running it on a new thread. All-videos and
 * all-pictures flows use VideoPictureQueryTask, album and folder flows use AlbumLoader, and any
 * other flow starts nothing. The parent's loaded flag is set by showError and release and read by
 * isReady, while the path, id and url setters do nothing.
 */
package com.selteza.android.structure;

import android.content.ContentResolver;
import android.content.Context;

import com.selteza.android.loader.AlbumLoader;
import com.selteza.android.loader.VideoPictureQueryTask;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;

public class FacebookFolderSource extends DeviceSource {
    private String accountName = null;
    private String subtitle = null;

    public FacebookFolderSource(MediaType title, String root, ItemKind path) {
        setMediaType(title);
        setTitle(root);
        setCallback(path);
    }

    /**
     * Defaults to UNKNOWN media type and item kind with an empty title.
     */
    public FacebookFolderSource() {
        this(MediaType.UNKNOWN, "", ItemKind.UNKNOWN);
    }

    public FacebookFolderSource(MediaType title, ItemKind root) {
        this(title, "", root);
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public MediaConstants.SourceType getProvider() {
        return MediaConstants.SourceType.FACEBOOK;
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
        // The flow path is read again for each comparison. A flow path in neither list, such as
        // any music flow, returns without starting a thread, so loaded is not changed by this
        // call.
        if (getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_ALL || getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_ALL) {
            Thread runner = new Thread(new VideoPictureQueryTask(this, resolver, ctx));
            runner.start();
        } else if (getFlowPath() == BrowseRoot.ROOT_PICTURE_ALBUMS || getFlowPath() == BrowseRoot.ROOT_PICTURE_ALBUMS_ALBUM || getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_ALBUMS || getFlowPath() == BrowseRoot.ROOT_SOURCE_PICTURE_ALBUMS_ALBUM || getFlowPath() == BrowseRoot.ROOT_PICTURE_FOLDERS || getFlowPath() == BrowseRoot.ROOT_VIDEO_ALBUMS || getFlowPath() == BrowseRoot.ROOT_VIDEO_ALBUMS_ALBUM || getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_ALBUMS || getFlowPath() == BrowseRoot.ROOT_SOURCE_VIDEO_ALBUMS_ALBUM) {
            Thread runner = new Thread(new AlbumLoader(this, resolver, ctx));
            runner.start();
        }
    }

    @Override
    public void showError(String errorMessage, int errorCode) {
        // Runs the listener callback first and only then marks the source loaded, so a failed load
        // still counts as ready afterwards.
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

    public void setAccountName(String title) {
        this.accountName = title;
    }

    public String getAccountName() {
        return this.accountName;
    }
}
