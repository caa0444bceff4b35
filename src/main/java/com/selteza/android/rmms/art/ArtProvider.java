/*
 * Contract for looking up an artist or album image URL at a requested size.
 */
package com.selteza.android.rmms.art;

public interface ArtProvider {
    public String getArtistImageUrl(String artist, int width, int height);
    public String getAlbumImageUrl(String artist, String album, int width, int height);
}
