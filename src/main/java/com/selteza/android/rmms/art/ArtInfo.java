/*
 * Plain holder for an artist, album, thumbnail path, image URL and pixel size.
 */
package com.selteza.android.rmms.art;

public class ArtInfo {
    public String artist;
    public String album;
    public String thumbnailPath;
    public String imageUrl;
    public int width;
    public int height;
}
