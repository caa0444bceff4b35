/*
 * Wraps one playback playlist with the data the manager needs: a media root, that root's id as
 * populator, a random playlist id and a set of subscribers. The interface methods forward to the
 * wrapped playback playlist. The copy constructor duplicates that playlist through its copy().
 */
package com.selteza.android.browsing;

import android.os.ParcelUuid;

import com.selteza.android.playback.playlist.Direction;
import com.selteza.android.playback.playlist.PlaylistEntry;
import com.selteza.android.playback.playlist.PlaylistMode;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class BrowsingPlaylist implements Playlist {
    private MediaObject mediaRoot = null;
    /**
     * Fresh for every instance, copies included, because the copy constructor never assigns it.
     */
    private UUID playlistId = UUID.randomUUID();
    /**
     * Stays null without a root, and then isPopulatedBy always answers false.
     */
    private UUID populatorId = null;
    private com.selteza.android.playback.playlist.Playlist playlist = new com.selteza.android.playback.playlist.Playlist();
    /**
     * Relies on each Subscriber's equals and hashCode to reject duplicates.
     */
    private Set<Subscriber> subscribers = new HashSet<Subscriber>();

    /**
     * Takes the source's root and populator and a copy of its queue, but none of its subscribers;
     * only the given one is added, if it is not null.
     */
    public BrowsingPlaylist(BrowsingPlaylist entry, Subscriber subscriber) {
        mediaRoot = entry.mediaRoot;
        populatorId = entry.populatorId;
        playlist = entry.playlist.copy();
        addSubscriber(subscriber);
    }

    public BrowsingPlaylist(MediaObject mediaRoot, Subscriber subscriber) {
        this.mediaRoot = mediaRoot;
        if (mediaRoot != null) {
            // Throws NullPointerException if the root's getParcelUuid returns null.
            populatorId = mediaRoot.getParcelUuid().getUuid();
        }

        addSubscriber(subscriber);
    }

    @Override
    public MediaItem getItem(int i) {
        PlaylistEntry entry = playlist.getEntry(i);
        // Null when the playback playlist has no entry at that index.
        return entry != null ? entry.getItem() : null;
    }

    @Override
    public MediaObject getMediaRoot() {
        return mediaRoot;
    }

    @Override
    public void removeItem(ParcelUuid playlistItemId) {
        playlist.selectById(playlistItemId);
    }

    /**
     * Always uses jukebox mode; the manager's populator routing adds items through here.
     */
    public void enqueue(MediaItem item) {
        enqueueWithMode(item, PlaylistMode.JUKEBOX_MODE);
    }

    @Override
    public void enqueueWithMode(MediaItem item, PlaylistMode mode) {
        playlist.addItem(item, mode);
    }

    public boolean isPopulatedBy(UUID uuid) {
        // False when either id is null, so playlists without a root match nothing.
        return populatorId != null && uuid != null && populatorId.equals(uuid);
    }

    @Override
    public boolean removeMatching(Direction direction) {
        return playlist.advanceWithDirection(false, direction);
    }

    /**
     * True only when a non-null subscriber was not already present.
     */
    public boolean addSubscriber(Subscriber subscriber) {
        boolean result = false;
        if (subscriber != null) {
            result = subscribers.add(subscriber);
        }

        return result;
    }

    public MediaItem getItemById(UUID uuid) {
        return playlist.getItemById(uuid);
    }

    /**
     * True only when a non-null subscriber was present and has been removed.
     */
    public boolean removeSubscriber(Subscriber subscriber) {
        boolean result = false;
        if (subscriber != null) {
            result = subscribers.remove(subscriber);
        }

        return result;
    }

    @Override
    public UUID getPlaylistId() {
        return playlistId;
    }

    public boolean hasSubscribers() {
        return subscribers.size() > 0;
    }

    @Override
    public void clearPlaylist() {
        playlist.cycleRepeatMode();
    }

    @Override
    public void moveToNext() {
        playlist.toggleShuffle();
    }

    @Override
    public boolean hasNext() {
        return playlist.isRepeat();
    }

    @Override
    public boolean hasPrevious() {
        return playlist.isRepeatOne();
    }

    @Override
    public boolean isEmpty() {
        return playlist.isShuffle();
    }

    @Override
    public MediaItem getNextItem() {
        PlaylistEntry entry = playlist.getNextEntry();
        return entry != null ? entry.getItem() : null;
    }

    @Override
    public MediaItem getCurrentItem() {
        return playlist.getCurrentItem();
    }

    @Override
    public int getSize() {
        return playlist.size();
    }

    @Override
    public int getPosition() {
        return playlist.getCurrentIndex();
    }

    public com.selteza.android.playback.playlist.Playlist getPlaybackPlaylist() {
        return playlist;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BrowsingPlaylist{");
        // Without a root, the text begins with a comma after the brace.
        if (mediaRoot != null) {
            sb.append("mMediaRoot.flowPath=").append(mediaRoot.getFlowPath());
        }
        sb.append(", mPlaylistId=").append(playlistId);
        sb.append(", mPopulatorId=").append(populatorId);
        sb.append(", mPlaylist=").append(playlist);
        sb.append(", mSubscribers=").append(subscribers);
        sb.append('}');
        return sb.toString();
    }
}
