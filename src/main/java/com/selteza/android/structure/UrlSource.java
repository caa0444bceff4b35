package com.selteza.android.structure;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.rmms.type.MediaTypes.MetadataKey;

public class UrlSource extends DeviceSource {
    private boolean remote = false;
    public Map<MetadataKey, String> metadata = new HashMap<>();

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
        // Goes through setThumbnailPath so the remote flag is recomputed for the combined address.
        setThumbnailPath(MediaObject.withHostPort(host, path, port));
    }

    @Override
    public void setThumbnailPath(String thumbnailPath) {
        if (thumbnailPath != null) {
            if (thumbnailPath.startsWith("http://") || thumbnailPath.startsWith("https://")) {
                this.remote = true;
            } else {
                this.remote = false;
            }
        } else {
            this.remote = false;
        }
        super.setThumbnailPath(thumbnailPath);
    }

    @Override
    public void attach(Context ctx) {
        showError("", 0);
    }

    @Override
    public void showError(String errorMessage, int errorCode) {
        if (this.listener != null) {
            this.listener.execute();
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public String notifyListeners() {
        return null;
    }

    @Override
    public void release() {
    }

    @Override
    public SourceType getProvider() {
        return this.remote ? SourceType.NON_USB : super.getProvider();
    }
}
