/*
 * Describes a source that on attach runs a MediaLoadTask with the context's content resolver on a
 * new thread, whatever its flow path. Besides the media type set at construction, it carries a
 * separate sourceType, which starts as null and changes only through setSourceType. The path, id
 * and url setters do nothing, and the inherited loaded flag is set by showError and release and
 * read by isReady.
 */
package com.selteza.android.structure;

import android.content.ContentResolver;
import android.content.Context;

import com.selteza.android.loader.MediaLoadTask;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;

public class TypedSource extends DeviceSource {
    private MediaType sourceType = null;

    public TypedSource(MediaType title, String root, ItemKind path) {
        setMediaType(title);
        setTitle(root);
        setCallback(path);
    }

    @Override
    public String getPath() {
        return null;
    }

    public TypedSource() {
        this(MediaType.UNKNOWN, "", ItemKind.UNKNOWN);
    }

    public TypedSource(MediaType title, ItemKind root) {
        this(title, "", root);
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

    public void setSourceType(MediaType type) {
        this.sourceType = type;
    }

    public MediaType getSourceType() {
        return this.sourceType;
    }

    @Override
    public void attach(Context ctx) {
        ContentResolver resolver = ctx.getContentResolver();
        // There is no flow-path check and no waiting: each call starts another loader thread and
        // returns at once.
        Thread runner = new Thread(new MediaLoadTask(this, resolver, ctx));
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
}
