/*
 * Stand-in for the Connect SDK class com.connectsdk.core.ImageInfo: an image (icon, poster) given
 * by URL. This is a stand-in, not the real library.
 */
package com.connectsdk.core;

public class ImageInfo {
    private String url;

    public ImageInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
