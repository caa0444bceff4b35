/*
 * Process-wide registry of browsing playlists, each keyed by its own random id, plus a map that
 * pins at most one playlist to each media type. Callers create, clone, subscribe to and
 * unsubscribe from playlists through it, and a clone copies the root, the populator and the
 * playback queue under a fresh id. Incoming items go by populator id to every stored playlist
 * built from the same media root. A playlist is dropped when it loses its last subscriber and no
 * type points at it, or when its type mapping is removed while it has no subscribers.
 */
package com.selteza.android.browsing;

import android.os.ParcelUuid;
import android.util.Log;

import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.playback.playlist.PlaylistMode;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class BrowsingManager {
    /**
     * Created lazily by getInstance; volatile so that the double-checked lock hands other threads
     * a fully built instance.
     */
    private static volatile BrowsingManager instance = null;
    private Map<UUID, BrowsingPlaylist> playlists = new HashMap<UUID, BrowsingPlaylist>();
    /**
     * Value may be null when createMappedPlaylist cloned an unknown id, and getOrCreatePlaylist
     * treats that as missing.
     */
    private Map<MediaType, UUID> playlistIdsByType = new HashMap<MediaType, UUID>();

    private BrowsingManager() {

    }

    /**
     * The outer check skips the lock once the instance exists; the inner check, under the class
     * lock, stops two racing threads from each creating one.
     */
    public static BrowsingManager getInstance() {
        if (instance == null) {
            synchronized(BrowsingManager.class) {
                if (instance == null) {
                    instance = new BrowsingManager();
                    Logger.logVerbose("Created the BrowsingManager instance");
                }
            }
        }

        return instance;
    }

    /**
     * Copies the type's pinned playlist, creating an empty pinned one first if needed, and returns
     * the copy's id. The copy is stored with no subscriber and is not pinned. A null mediaType
     * throws at toString.
     */
    public static UUID getFlingPlaylistId(MediaType mediaType) {
        Logger.logPair("mediaType", mediaType.toString());
        BrowsingManager browsingManager = getInstance();
        Playlist entry = browsingManager.getOrCreatePlaylist(mediaType);
        UUID localPlaylistId = entry.getPlaylistId();
        Logger.logPair("localPlaylistId", localPlaylistId);
        UUID flingPlaylistId = browsingManager.clonePlaylist(localPlaylistId, null);

        Logger.logPair("flingPlaylistId", flingPlaylistId);
        return flingPlaylistId;
    }

    /**
     * Built with no media root, so it has no populator and populator-based enqueue never reaches
     * it.
     */
    public static UUID createJukeboxPlaylist(MediaItem item) {
        BrowsingManager browsingManager = getInstance();
        UUID uuid = browsingManager.createPlaylist(null, null);
        Playlist playlist = browsingManager.getPlaylist(uuid);
        playlist.enqueueWithMode(item, PlaylistMode.JUKEBOX_MODE);

        return uuid;
    }

    /**
     * Returns null when either argument is null, when the parent id is unknown or when the child
     * is not in the parent; otherwise returns a new clone pinned to the child's media type.
     */
    public static UUID createChildPlaylist(UUID browsingPlaylistId, ParcelUuid child) {
        UUID newLocalPlaybackPlaylistId = null;
        if (browsingPlaylistId != null && child != null) {
            Logger.logPair("browsingPlaylistId", browsingPlaylistId);
            Logger.logPair("child", child.getUuid());
            BrowsingManager browsingManager = getInstance();
            newLocalPlaybackPlaylistId = browsingManager.createPlaylistForItem(browsingPlaylistId, child.getUuid());
            Logger.logPair("newLocalPlaybackPlaylistId", newLocalPlaybackPlaylistId);
        }
        return newLocalPlaybackPlaylistId;
    }

    /**
     * The cast holds because playlists stores only BrowsingPlaylist values. The child id serves
     * only to find the media type, and the clone copies the whole parent playlist.
     */
    private UUID createPlaylistForItem(UUID playlistId, UUID child) {
        Logger.logPair("playlistId", playlistId);
        Logger.logPair("child", child);
        BrowsingPlaylist playlist = (BrowsingPlaylist) getPlaylist(playlistId);
        UUID newLocalPlaybackPlaylistId;
        if (playlist == null) {
            Logger.logError("Couldn't find the requested media item.");
            newLocalPlaybackPlaylistId = null;
        } else {
            MediaItem item = playlist.getItemById(child);
            if (item == null) {
                Logger.logError("Couldn't find the requested media item.");
                newLocalPlaybackPlaylistId = null;
            } else {
                MediaType mediaType = item.getMediaType();
                newLocalPlaybackPlaylistId = createMappedPlaylist(playlistId, mediaType, null);
                Logger.logPair("newLocalPlaybackPlaylistId", newLocalPlaybackPlaylistId);
            }
        }

        return newLocalPlaybackPlaylistId;
    }

    public static void enqueue(ParcelUuid playlistId, MediaItem item) {
        BrowsingManager.enqueue(playlistId.getUuid(), item);
    }

    /**
     * Drops the entry only when it has no subscribers left and no media type points at it; an
     * entry that is still subscribed or still pinned stays, and the error is logged.
     */
    private void unsubscribeEntry(Subscriber subscriber, BrowsingPlaylist entry) {
        if (entry != null && subscriber != null) {
            entry.removeSubscriber(subscriber);
            Logger.logVerbose("Unsubscribed from the playlist.");

            boolean lonelyPlaybackPlaylist = !entry.hasSubscribers() && !isMappedPlaylist(entry);
            if (lonelyPlaybackPlaylist) {
                playlists.remove(entry.getPlaylistId());
            } else {
                Logger.logError("A local playback playlist has no subscribers.  This should never happen. Playlist= " + entry.toString());
            }
        } else {
            Logger.logWarning("Couldn't unsubscribe to the playlist because it wasn't found.");
        }
    }

    public static void enqueue(UUID playlistId, MediaItem item) {
        BrowsingManager.getInstance().enqueueToSubscribed(playlistId, item);
    }

    private boolean isMappedPlaylist(BrowsingPlaylist browsingPlaylist) {
        return playlistIdsByType.containsValue(browsingPlaylist.getPlaylistId());
    }

    /**
     * Adds the item in jukebox mode to every stored playlist whose populator equals populatorId,
     * clones included, since they keep their source's populator. Example: with three stored
     * playlists, two built from one root, enqueueing with that root's id adds to both and logs 2
     * of 3.
     */
    private void enqueueToSubscribed(UUID populatorId, MediaItem item) {
        int playlistCount = 0;
        int playlistMatchCount = 0;
        BrowsingPlaylist browsingPlaylist;
        Collection<BrowsingPlaylist> entries = playlists.values();
        Iterator<BrowsingPlaylist> iterator = entries.iterator();
        while (iterator.hasNext()) {
            browsingPlaylist = iterator.next();
            ++playlistCount;
            if (browsingPlaylist.isPopulatedBy(populatorId)) {
                browsingPlaylist.enqueue(item);
                ++playlistMatchCount;
            }
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.logVerbose("Enqueued into " + playlistMatchCount + " of " + playlistCount + " playlists.");
        }
    }

    /**
     * Returns null and stores nothing when the source id is unknown. The clone gets a new random
     * id and only the given subscriber, where null means none.
     */
    private UUID clonePlaylist(UUID browsingPlaylistId, Subscriber subscriber) {
        Logger.reset();
        Logger.logPair("originalPlaylistId", browsingPlaylistId);
        BrowsingPlaylist browsingPlaylist = playlists.get(browsingPlaylistId);

        UUID newPlaylistId = null;
        if (browsingPlaylist == null) {
            Logger.logTrace("Entry was null.");
        } else {
            Logger.logPair("entry.position()", browsingPlaylist.getPosition());
            BrowsingPlaylist newEntry = new BrowsingPlaylist(browsingPlaylist, subscriber);
            newPlaylistId = newEntry.getPlaylistId();
            Logger.logPair("newPlaylistId", newPlaylistId);
            Logger.logPair("playlist.position()", newEntry.getPosition());
            playlists.put(newPlaylistId, newEntry);
            Logger.logEmpty();
        }
        return newPlaylistId;
    }

    public Playlist getPlaylist(UUID playlistId) {
        Logger.logPair("playlistId", playlistId);
        Playlist entry = playlists.get(playlistId);
        if (entry != null) {
            Logger.logPair("entry.getPlaylistId()", entry.getPlaylistId());
        }
        return entry;
    }

    /**
     * A null root gives a playlist with no populator. The entry is stored before its id is
     * returned, so getPlaylist finds it at once.
     */
    public UUID createPlaylist(MediaObject mediaRoot, Subscriber subscriber) {
        Logger.reset();
        BrowsingPlaylist entry = new BrowsingPlaylist(mediaRoot, subscriber);
        UUID playlistId = entry.getPlaylistId();
        Logger.logPair("playlistId", playlistId);
        playlists.put(playlistId, entry);
        Logger.logEmpty();
        return playlistId;
    }

    public UUID createMappedPlaylist(UUID browsingPlaylistId, MediaType mediaType, Subscriber subscriber) {
        Logger.logPair("originalPlaylistId", browsingPlaylistId);
        UUID newPlaylistId = clonePlaylist(browsingPlaylistId, subscriber);
        Logger.logPair("newPlaylistId", newPlaylistId);
        // The old mapping is removed before the put, so that its playlist can be pruned; doing
        // this after the put would remove the new mapping. An unknown source id maps the type to
        // null.
        removeTypeMapping(mediaType);
        playlistIdsByType.put(mediaType, newPlaylistId);
        return newPlaylistId;
    }

    public void unsubscribeAll(Subscriber subscriber) {
        // Iterates over a copy because unsubscribeEntry can remove from playlists, and removing
        // from a HashMap while walking its values view throws ConcurrentModificationException.
        Collection<BrowsingPlaylist> entries = new ArrayList<BrowsingPlaylist>();
        Collections.addAll(entries, playlists.values().toArray(new BrowsingPlaylist[playlists.values().size()]));
        for (BrowsingPlaylist entry : entries) {
            if (entry != null) {
                unsubscribeEntry(subscriber, entry);
            }
        }
    }

    /**
     * Subscribers are held in a set, so a repeat subscribe adds nothing, and addSubscriber ignores
     * a null subscriber.
     */
    public void subscribe(UUID playlistId, Subscriber subscriber) {
        Logger.logPair("playlistId", playlistId);
        BrowsingPlaylist entry = playlists.get(playlistId);
        if (entry != null) {
            entry.addSubscriber(subscriber);
            Logger.logVerbose("A playlist subscriber was added.");
        } else {
            Logger.logWarning("Couldn't subscribe to the playlist because it wasn't found.");
        }
    }

    /**
     * Matches on populator id, not on the items held. Returns an empty list, not null, when
     * nothing matches.
     */
    public Collection<Playlist> getPlaylistsContaining(UUID uuid) {
        Collection<Playlist> results = new ArrayList<Playlist>();

        Collection<BrowsingPlaylist> values = playlists.values();
        for (BrowsingPlaylist playlist : values) {
            if (playlist.isPopulatedBy(uuid)) {
                results.add(playlist);
            }
        }

        return results;
    }

    /**
     * Does nothing when the type is unmapped. Otherwise it removes the mapping, and prunes the
     * playlist only if it has no subscribers.
     */
    public void removeTypeMapping(MediaType mediaType) {
        UUID browsingPlaylistId = playlistIdsByType.get(mediaType);
        Logger.logPair("browsingPlaylistId", browsingPlaylistId);
        if (browsingPlaylistId != null) {
            playlistIdsByType.remove(mediaType);
            BrowsingPlaylist entry = playlists.get(browsingPlaylistId);
            if (entry != null) {
                if (!entry.hasSubscribers()) {
                    Logger.logVerbose("Playlist had no remaining subscribers, so it was pruned.");
                    playlists.remove(browsingPlaylistId);
                }
            }
        }
    }

    /**
     * An unknown id passes null on, which logs a warning and changes nothing.
     */
    public void unsubscribe(UUID playlistId, Subscriber subscriber) {
        Logger.logPair("playlistId", playlistId);
        BrowsingPlaylist entry = playlists.get(playlistId);
        unsubscribeEntry(subscriber, entry);
    }

    /**
     * Creates and pins an empty playlist when the type is unmapped or its id is null or no longer
     * stored, so the result is non-null.
     */
    public Playlist getOrCreatePlaylist(MediaType mediaType) {
        Logger.logVerbose("Playlist type: " + mediaType.toString());
        UUID browsingPlaylistId = playlistIdsByType.get(mediaType);
        BrowsingPlaylist entry = null;
        if (browsingPlaylistId != null) {
            Logger.logVerbose("Found an existing local playback playlist id.");
            Logger.logPair("browsingPlaylistId", browsingPlaylistId);
            entry = playlists.get(browsingPlaylistId);
        }

        if (entry == null) {
            Logger.logVerbose("Couldn't find an existing playback playlist, so creating a new one.");
            browsingPlaylistId = createPlaylist(null, null);
            playlistIdsByType.put(mediaType, browsingPlaylistId);
            Logger.logPair("browsingPlaylistId", browsingPlaylistId);
            entry = playlists.get(browsingPlaylistId);
        }
        return entry;
    }
}
