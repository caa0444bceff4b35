/*
 * Operations that the browsing layer exposes over one playlist: reading items by index or
 * position, enqueueing with a mode, and state queries. BrowsingPlaylist implements them by
 * forwarding to a playback playlist.
 */
package com.selteza.android.browsing;

import android.os.ParcelUuid;

import com.selteza.android.playback.playlist.Direction;
import com.selteza.android.playback.playlist.PlaylistMode;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;

import java.util.UUID;

public interface Playlist {
    public MediaItem getItem(int i);
    public MediaObject getMediaRoot();
    public void removeItem(ParcelUuid uuid);
    public void enqueueWithMode(MediaItem item, PlaylistMode mode);
    public boolean removeMatching(Direction mode);
    /**
     * The key under which BrowsingManager stores the playlist and by which it looks the playlist
     * up.
     */
    public UUID getPlaylistId();
    public void clearPlaylist();
    public void moveToNext();
    public boolean hasNext();
    public boolean hasPrevious();
    public boolean isEmpty();
    public MediaItem getNextItem();
    public MediaItem getCurrentItem();
    public int getSize();
    public int getPosition();
}
