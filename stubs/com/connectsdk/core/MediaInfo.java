/*
 * Stand-in for the Connect SDK class com.connectsdk.core.MediaInfo: media sent to a TV device (URL,
 * MIME type, title, description, images, duration in ms when known). This is a stand-in, not the
 * real library.
 */
package com.connectsdk.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaInfo {
    private String url;
    private String mimeType;
    private String title;
    private String description;
    private long duration;
    private List<ImageInfo> images = new ArrayList<ImageInfo>();

    public MediaInfo(String url, String mimeType, String title, String description) {
        this.url = url;
        this.mimeType = mimeType;
        this.title = title;
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    public void setImages(List<ImageInfo> images) {
        this.images = images == null ? new ArrayList<ImageInfo>() : images;
    }

    public void addImages(ImageInfo... newImages) {
        images.addAll(Arrays.asList(newImages));
    }

    /** Duration in ms, 0 when unknown. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
