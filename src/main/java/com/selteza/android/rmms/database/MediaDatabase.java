/*
 * Serves as the single process-wide entry point to the media catalogue's SQLite store. Every
 * public instance method builds a DbCommand subclass for the request, attaches the caller's
 * ResultCallback and enqueues it on the given CommandScheduler, so the database work and the
 * result delivery happen inside those command objects. The commands call back into this object
 * through the package-private helper field and the package-private utilities: host lookup, URL
 * resolution, timestamps, UDN parsing and inserting "All" browse entries. Callers must get the
 * object from getInstance first; it is built lazily from the application context, and later calls
 * return that same instance.
 */
package com.selteza.android.rmms.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import com.selteza.android.dlnaserver.DlnaHttpServer;
import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.rmms.art.ArtInfo;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.rmms.type.CommandScheduler;
import com.selteza.android.rmms.type.MediaTypes;
import com.selteza.android.rmms.type.MediaTypes.MediaKind;
import com.selteza.android.structure.HttpSource;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaDatabase implements ThumbnailUpdater {

    /**
     * Marked volatile so that double-checked locking in getInstance never lets another thread see
     * a reference to a partly constructed instance.
     */
    private static volatile MediaDatabase instance = null;
    /**
     * Package-private so command classes can open databases through owner.helper; the shown
     * commands open their own handle and close it in a finally block.
     */
    RmmsDbHelper helper = null;

    /**
     * Private, so the only way to obtain an instance is getInstance.
     */
    private MediaDatabase(Context context) {
        helper = new RmmsDbHelper(context);
    }

    /* (non-Javadoc)
     * @see com.selteza.android.rmms.database.ThumbnailUpdater#updateThumbnail(com.selteza.android.rmms.device.MediaDevice, java.lang.String, int, com.selteza.android.rmms.database.ResultCallback, com.selteza.android.rmms.type.CommandScheduler)
     */
    @Override
    public void updateThumbnail(MediaDevice source, String pathId, int priority, ResultCallback<Boolean> callback, CommandScheduler scheduler) {
        // The params array gives the task's background step the source, path id and priority,
        // while pathId and priority are also passed separately for the task's own use.
        final UpdateHostTask task = new UpdateHostTask(this, new Object[]{source, pathId, priority}, pathId, priority, callback);
        task.enqueue(scheduler);
    }

    /**
     * Reads the sources row whose _id is the device's hashed identifier and returns the first
     * host/port pair with a non-null host. It returns null when no row matches, when hashing fails
     * or when SQLite throws; all three are only logged.
     */
    Pair<String, Integer> getHostAndPort(final MediaDevice source) {
        SQLiteDatabase readableDb = null;
        Cursor cursor = null;
        Pair<String, Integer> hostNameAndPort = null;
        try {
            Logger.logDebug("getIpAndPortForSource entered");
            final String[] columns = new String[]{"host", "port"};
            readableDb = helper.getReadableDatabase();
            // getHashedIdentifier can throw the two checked exceptions caught below, in which case
            // no query runs and the result stays null.
            cursor = readableDb.query("sources", columns, "_id=?", new String[]{String.valueOf(source.getHashedIdentifier())}, null, null, null);
            while (cursor.moveToNext()) {
                final String host = cursor.getString(0);
                // getInt returns a primitive that is autoboxed here, so port is never null and
                // only a null host makes the loop skip a row.
                final Integer port = cursor.getInt(1);

                if ((host != null) && (port != null)) {
                    hostNameAndPort = new Pair<String, Integer>(host, port);
                    break;
                }
            }
            cursor.close();
        } catch (NoSuchAlgorithmException e1) {
            Logger.logDebug("No such algorithm", e1);
        } catch (UnsupportedEncodingException e2) {
            Logger.logDebug("UnsupportedEncodingException", e2);
        } catch (SQLiteException e) {
            Logger.logDebug("SQLite exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closes the handle after every lookup, so each call reopens the database through the
            // helper.
            if ((readableDb != null) && readableDb.isOpen()) {
                readableDb.close();
            }
        }
        return hostNameAndPort;
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls cheap, and the second
     * check inside the lock stops two racing threads from each creating an instance. The
     * application context is stored rather than the caller's context; on calls after the first,
     * the context argument is ignored.
     */
    public static MediaDatabase getInstance(Context context) {
        if (null == instance) {
            synchronized (MediaDatabase.class) {
                if (null == instance) {
                    instance = new MediaDatabase(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Integer division truncates milliseconds to whole seconds, e.g. 1500999 ms gives 1500.
     */
    final Long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Rewrites the string through the DLNA HTTP server's buildUrl and then parses it as a URI to
     * check its syntax. It returns null for null input, when buildUrl returns null or when the
     * rewritten string is not a valid URI; the syntax exception is dropped.
     */
    String resolveUri(String uriString) {
        URI uri = null;
        if (uriString != null) {
            try {
                uriString = DlnaHttpServer.getInstance().buildUrl(uriString);
                if (uriString != null) {
                    uri = new URI(uriString);
                }
            } catch (URISyntaxException e) {
            }
            return (uri != null ? uri.toString() : null);
        }

        return null;
    }

    /**
     * Puts an "All" entry at the top of a non-root list only when there is more than one genre and
     * the current filter contains a GENRE key. For example, genreCount 1 or a root view adds
     * nothing, while genreCount 3 with GENRE present adds the entry.
     */
    void insertAllGenresEntry(boolean rootLevelView, int genreCount, Map<MediaTypes.MetadataKey, String> itemMetadataMap, Vector<MediaObject> itemVector) {
        if (!rootLevelView && genreCount > 1 && !itemMetadataMap.isEmpty() && itemMetadataMap.containsKey(MediaTypes.MetadataKey.GENRE)) {
            HttpSource createObjSrc = new HttpSource();
            // Falls back to the literal "ALL" when no application context is available to look up
            // the localized string.
            if (MainActivity.getAppContext() != null) {
                createObjSrc.setTitle(MainActivity.getAppContext().getResources().getString(R.string.all));
            } else {
                createObjSrc.setTitle("ALL");
            }
            createObjSrc.setMediaType(MediaType.AUDIO);
            createObjSrc.setCallback(ItemKind.ARTIST);
            createObjSrc.setFlowPath(BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ALL);
            // Removes ARTIST from the caller's own map before copying it, so the new entry is
            // filtered by genre alone; the caller sees the map without ARTIST afterwards.
            itemMetadataMap.remove(MediaTypes.MetadataKey.ARTIST);
            createObjSrc.metadata.putAll(itemMetadataMap);
            // Index 0 places the entry ahead of every row already in the vector.
            itemVector.add(0, createObjSrc);
        }
    }

    /**
     * Same pattern as the genre variant, but for an artist filter with more than one artist. The
     * entry opens the albums level, and its browse path depends on whether the list was reached
     * through a genre.
     */
    void insertAllArtistsEntry(boolean rootLevelView, int artistCount, Map<MediaTypes.MetadataKey, String> itemMetadataMap, Vector<MediaObject> itemVector) {
        if (!rootLevelView && artistCount > 1 && !itemMetadataMap.isEmpty() && itemMetadataMap.containsKey(MediaTypes.MetadataKey.ARTIST)) {
            HttpSource createObjSrc = new HttpSource();
            if (MainActivity.getAppContext() != null) {
                createObjSrc.setTitle(MainActivity.getAppContext().getResources().getString(R.string.all));
            } else {
                createObjSrc.setTitle("ALL");
            }
            createObjSrc.setMediaType(MediaType.AUDIO);
            createObjSrc.setCallback(ItemKind.ALBUM);
            // A GENRE key means the artist list sits under a genre, so the genre-scoped "all" path
            // is chosen; otherwise the top-level artists path is used.
            if (!itemMetadataMap.containsKey(MediaTypes.MetadataKey.GENRE)) {
                createObjSrc.setFlowPath(BrowseRoot.ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALL);
            } else {
                createObjSrc.setFlowPath(BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL);

            }
            // ALBUM_ID is dropped from the caller's map so the entry is not limited to a single
            // album; like the genre variant, this mutates the passed map.
            itemMetadataMap.remove(MediaTypes.MetadataKey.ALBUM_ID);
            createObjSrc.metadata.putAll(itemMetadataMap);
            itemVector.add(0, createObjSrc);
        }
    }

    /**
     * Returns the "deviceid" member of the JSON text. It returns null when the input is null, the
     * member is absent or the text does not parse; parse errors are only logged.
     */
    final String extractUdnFromJson(String jsonObj) {
        String udn = null;
        try {
            if (jsonObj != null) {
                final JSONObject obj = new JSONObject(jsonObj);
                udn = obj.optString("deviceid", null);
            }
        } catch (JSONException e) {
            Logger.logDebug("extractUdnFromJson JSONException:", e);
        } catch (ClassCastException e) {
            Logger.logDebug("extractUdnFromJson ClassCastException:", e);
        }
        return udn;
    }

    public void purgeAll(ResultCallback<Void> callback, CommandScheduler scheduler) {
        final DbCommand<Void, Void> task = new OnlineResetter(this);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

    public void saveThumbnail(ArtInfo albumItem, ResultCallback<Map<String, String>> callback, CommandScheduler scheduler) {
        DbCommand<Object, Void> task = new SaveThumbnailTask(this, albumItem);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

    public void updateDeviceCategory(MediaDevice device, MediaType mediaType, boolean enabled, final ResultCallback<Void> callback, CommandScheduler scheduler) {
        DbCommand<Object, Void> task = new MediaTypeUpdater(this, device, mediaType, enabled);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

    public void deleteScannedMedia(MediaDevice source, MediaKind mediaKind, long scanNumber, final ResultCallback<Void> callback, CommandScheduler scheduler) {
        DbCommand<Object, Void> task = new DeleteScannedMediaTask(this, source, scanNumber, mediaKind);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

    public void getLatestScanNumber(MediaDevice source, MediaKind mediaKind, ResultCallback<Long> callback, CommandScheduler scheduler) {
        DbCommand<Object, Long> task = new LatestScanNumberTask(this, source, mediaKind);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

    public void deleteSource(MediaDevice source, final ResultCallback<Void> callback, CommandScheduler cmdScheduler) {
        DbCommand<MediaDevice, Void> task = new SourceDeleteTask(this, source);
        task.setCallback(callback);
        task.enqueue(cmdScheduler);
    }

    public void setSourceEnabled(MediaDevice source, boolean enabled, ResultCallback<Void> callback, CommandScheduler scheduler) {
        DbCommand<Object, Void> task = new SourceEnabledUpdater(this, source, enabled);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

    public void setRotation(MediaItem item, final ResultCallback<Void> callback, CommandScheduler scheduler) {
        DbCommand<Object, Void> task = new SetRotationTask(this, item);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

    /**
     * Unlike most wrappers here, the callback is attached only when it is non-null, so a null
     * callback leaves the task without one.
     */
    public void markThumbnailOverridden(String albumKey, final ResultCallback<Void> callback, CommandScheduler scheduler) {
        final MarkThumbnailOverriddenTask task = new MarkThumbnailOverriddenTask(this, albumKey);
        if (callback != null) {
            task.setCallback(callback);
        }
        task.enqueue(scheduler);
    }

    public void setSourceEnabledById(String sourceId, boolean enabled, ResultCallback<Void> callback, CommandScheduler scheduler) {
        DbCommand<Object, Void> task = new SetSourceEnabledCommand(this, sourceId, enabled);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

    public void queryItems(Map<MediaTypes.MetadataKey, String> itemMetadataMap, MediaTypes.MediaCategory mediaCategory, ResultCallback<Vector<MediaObject>> callback, CommandScheduler scheduler) {
        // The callback goes both into the task's constructor and through setCallback, so the task
        // can reach it either way.
        final DbCommand<Object, Void> task = new QueryItemsTask(this, new Object[]{itemMetadataMap, mediaCategory}, callback);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

    public void loadSources(boolean sourceOnly, boolean enableOnly, final ResultCallback<MediaDevice[]> callback, CommandScheduler scheduler) {
        // Uses the raw DbCommand type so a callback for MediaDevice[] can be attached without a
        // matching generic signature.
        DbCommand task = new AllSourcesLoader(this, sourceOnly, enableOnly);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

    public void addItemsToSource(MediaItem[] items, MediaDevice source, long time, ResultCallback<Void> callback, CommandScheduler scheduler) {
        DbCommand<Object, Void> task = new UpsertMediaItemsCommand(this, items, source, time);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

    public void loadAlbums(final ResultCallback<Map<String, ArtInfo>> callback, CommandScheduler scheduler) {
        final DbCommand<Object, Map<String, ArtInfo>> task = new LoadAlbumsTask(this);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

    public void saveArtistThumbnail(ArtInfo artistInfo, ResultCallback<Map<String, String>> callback, CommandScheduler scheduler) {
        DbCommand<Object, Void> task = new SaveArtistThumbnailTask(this, artistInfo);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

    public void setLastCompleteScan(MediaDevice source, MediaKind mediaKind, long lastCompleteScan, ResultCallback<Void> callback, CommandScheduler scheduler) {
        DbCommand<Object, Void> task = new LastScanWriteTask(this, source, mediaKind, lastCompleteScan);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

    public void getLastCompleteScan(MediaDevice source, MediaKind mediaKind, final ResultCallback<Integer> callback, CommandScheduler scheduler) {
        DbCommand<Object, Integer> task = new LastScanReadTask(this, source, mediaKind);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

    public void insertSource(MediaDevice source, final ResultCallback<Void> callback, CommandScheduler scheduler) {
        DbCommand<MediaDevice, Void> task = new InsertSourceCommand(this, source);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

    public void getRotation(MediaItem item, ResultCallback<Float> callback, CommandScheduler scheduler) {
        DbCommand<Object, Float> task = new RotationQueryTask(this, new Object[]{item}, item);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

    public void markArtistThumbnailOverridden(String artist, final ResultCallback<Void> callback, CommandScheduler scheduler) {
        DbCommand<String, Void> task = new MarkArtistThumbnailOverriddenTask(this, artist);
        if (callback != null) {
            task.setCallback(callback);
        }
        task.enqueue(scheduler);
    }

    public void loadArtistsWithoutThumbnails(final ResultCallback<Map<String, ArtInfo>> callback, CommandScheduler scheduler) {
        final DbCommand<Object, Map<String, ArtInfo>> task = new ArtistsWithoutThumbnailsTask(this);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

    public void isSourceActive(MediaDevice source, ResultCallback<Boolean> callback, CommandScheduler scheduler) {
        DbCommand<MediaDevice, Boolean> task = new EnabledQuery(this, source);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

    public void getAlbumKey(MediaItem item, final ResultCallback<String> callback, CommandScheduler scheduler) {
        final DbCommand<Object, String> task = new QueryAlbumKeyTask(this, item);
        if (callback != null) {
            task.setCallback(callback);
        }
        task.enqueue(scheduler);
    }

    public void getAlbumDuration(String albumName, final ResultCallback<String> callback, CommandScheduler scheduler) {
        DbCommand<String, String> task = new AlbumDurationTask(this, albumName);
        if (callback != null) {
            task.setCallback(callback);
        }
        task.enqueue(scheduler);
    }

    public void updateSourceOnline(final MediaDevice src, ResultCallback<Void> callback, CommandScheduler scheduler) {
        DbCommand<Object, Void> task = new SourceOfflineUpdater(this, src);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

    public void getCapabilities(MediaDevice source, final ResultCallback<Map<MediaType, Boolean>> callback, CommandScheduler scheduler) {
        DbCommand<MediaDevice, Map<MediaType, Boolean>> task = new SubTypeEnabledLoader(this, source);
        task.setCallback(callback);
        task.enqueue(scheduler);
    }

}
