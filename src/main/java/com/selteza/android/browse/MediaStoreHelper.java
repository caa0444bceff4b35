package com.selteza.android.browse;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.helpers.UriPathUtils;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemUSB;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaItemUSBImage;
import com.selteza.android.structure.MediaItemUSBVideo;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Queries the local MediaStore and loads media objects for browsing.
 */
public class MediaStoreHelper {
    /**
     * This cache is static, so every MediaStoreHelper and every load thread shares it. Hashtable
     * synchronizes each call, which makes concurrent get and put from several threads consistent.
     * Entries are never evicted.
     */
    private static Hashtable<String, String> albumArtCache = new Hashtable<String, String>();
    PlaybackManager.PlaybackController player = null;
    Context context;

    public MediaStoreHelper(Context c) {
        this.context = c;
        // The playback queue is fetched once, when the helper is constructed.
        player = PlaybackManager.getInstance(context).video();
    }

    public static long getGenreId(String genreName, ContentResolver contentResolver) {
        // -1 means "not found": a null name, no matching genre, or an id that cannot be parsed all
        // return -1.
        if (genreName == null) {
            return -1;
        }
        Cursor genreCursor = null;
        long id = -1;
        try {
            genreCursor = contentResolver.query(
                    MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,        // External content URI for genres
                    new String[]{MediaStore.Audio.Albums._ID},      // Return the genre ID
                    "name=?",                                         // Match the genre name
                    new String[]{genreName},                                         // Selection args
                    null);                                      // Sort order

            // The name match is exact. If several genres share the name, the first row wins.
            if (genreCursor != null && genreCursor.getCount() > 0) {
                genreCursor.moveToPosition(0);
                try {
                    id = Long.parseLong(genreCursor.getString(genreCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID)));
                } catch (Exception e) {
                    // Returning here still runs the finally block, so the cursor is closed.
                    return -1;
                }
            }
        } catch (Exception e) {
            Logger.logError("Exception ");
        } finally {
            if (genreCursor != null && !genreCursor.isClosed())
                genreCursor.close();
        }
        return id;
    }

    boolean isDisplayable(MediaObject item) {
        return (item.isReady2() || item.isChecked());
    }

    /**
     * Gets the album art for a particular album
     *
     * @param albumID ID for the album whose album art we need
     * @return String path for the album art, null if failed.
     */
    public static String getAlbumArt(String albumID, ContentResolver contentResolver) {
        Cursor cursor = null;
        String art = null;
        // The null check has to come before the cache lookup, because Hashtable throws
        // NullPointerException on a null key in containsKey.
        if (albumID == null)
            return null;
        if (albumArtCache.containsKey(albumID))
            return albumArtCache.get(albumID);

        try {
            cursor = contentResolver.query(
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,        // External content URI for albums
                    new String[]{"distinct " + MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums._ID},      // Return the album art and ID
                    MediaStore.Audio.Albums._ID + "=?",                                         // Match the album ID
                    new String[]{albumID},                                         // Selection args
                    "album");                                      // Sort order

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    art = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                }
            }

            // Only non-null art is cached. An album without art is queried again on every call, so
            // art that appears later is still picked up.
            if (art != null)
                albumArtCache.put(albumID, art);
        } catch (Exception e) {
            Logger.logError("Exception " + e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return art;
    }

    /**
     * Gets the thumbnail path for a picture item
     *
     * @param id              ID of the picture item, which is the key used to get the thumbnail path
     * @param contentResolver Content resolver to be used for the query
     * @return String path for the thumbnail, null if failed.
     */
    public static String getThumbnailPath(String id, ContentResolver contentResolver) {
        String thumbnailPath = null;
        Cursor thumbnailCursor = null;
        try {
            thumbnailCursor = contentResolver.query(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Thumbnails.DATA},      // columns to return
                    MediaStore.Images.Thumbnails.IMAGE_ID + "=?",                                         // Match the image ID
                    new String[]{id},                        // Selection args
                    null);                                      // Sort order

            // If an image has several thumbnail rows, the first one is used. A null id or any
            // query error gives null.
            if (thumbnailCursor != null && thumbnailCursor.getCount() > 0) {
                thumbnailCursor.moveToPosition(0);
                thumbnailPath = thumbnailCursor.getString(thumbnailCursor.getColumnIndexOrThrow(
                        MediaStore.Images.Thumbnails.DATA));
            }
        } catch (Exception e) {
            Logger.logError("Exception ");
        } finally {
            if (thumbnailCursor != null && !thumbnailCursor.isClosed())
                thumbnailCursor.close();
        }

        return thumbnailPath;
    }

    /**
     * Counts the rows matching a query on a content provider
     *
     * @param contentResolver Content resolver to be used for the query operation
     * @param selection       Selection string for Cursor
     * @param selectionArgs   Selection arguments array for cursor
     * @param sortOrder       Sort order string for cursor query
     * @param fields          Additional projection fields, may be null
     * @param contentUri      URI of the content to query
     * @return Integer count of the total number of items queried
     */
    public int countRows(ContentResolver contentResolver, String selection, String[] selectionArgs, String sortOrder, String[] fields, Uri contentUri) {
        Cursor cursor = null;
        String sizeString = null;

        List<String> list;
        list = new ArrayList<String>();
        if (fields != null)
            Collections.addAll(list, fields);

        // The count is added as the last projection column, after any caller fields. For example,
        // fields {"album"} gives {"album", "count(*) as total_size"}. Only the first row is read,
        // so with grouping only the first group's count is returned.
        list.add("count(*) as total_size");
        String[] query = list.toArray(new String[list.size()]);

        try {
            cursor = contentResolver.query(
                    contentUri,        // Content URI to query
                    query,      // fields
                    selection,                                         // selection
                    selectionArgs,                                         // selection args
                    sortOrder);                                      // sort Order

            if (cursor != null && cursor.moveToFirst()) {
                sizeString = cursor.getString(cursor.getColumnIndexOrThrow("total_size"));
            }
            cursor.close();

        } catch (Exception e) {
            Logger.logError(">> Error in getCount");
        }

        int size = 0;
        try {
            // A null sizeString (no cursor, no row, or a query error) makes parseInt throw, and
            // the method then returns 0.
            size = Integer.parseInt(sizeString);
        } catch (Exception e) {
        }

        return size;
    }

    /**
     * Returns media item for a particular media item URI
     *
     * @param uri            URI of the media item
     * @param fields         Fields are querying on the local content resolver
     * @param mediaType      Type of the media item
     * @param contentResolver Content resolver to be used for the local cursor query
     * @param scheme         Scheme of the media item's URI
     * @return MediaItem with the actual file path & title
     */
    public MediaItem getMediaItem(Uri uri, String[] fields, MediaType mediaType, ContentResolver contentResolver, String scheme) {
        Uri mediaUri = null;
        MediaItemUSB mediaItemUSB = null;
        Cursor mCursor = null;
        String filenameWOExt = null;
        String filename = null;
        switch (mediaType) {
            case AUDIO:
                mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case VIDEO:
                mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case PICTURE:
                mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                // Media types other than audio, video and picture return null without querying.
                return mediaItemUSB;
        }

        try {
            // scheme must not be null, since equals is called on it. The scheme picks the lookup:
            // file paths and content URIs are matched on the DATA column, and any other scheme is
            // queried directly on the URI.
            if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                try {

                    File f = new File(uri.getPath());
                    // The canonical path resolves segments like ".." and symbolic links before the
                    // exact DATA match. f.getName() keeps the file's extension.
                    filename = f.getCanonicalPath();
                    filenameWOExt = f.getName();

                } catch (IOException e) {
                    e.printStackTrace();
                    // If canonicalization fails, the raw path is used both as the match key and as
                    // the fallback title.
                    filename = uri.getPath();
                    filenameWOExt = uri.getPath();

                }
                String[] args = new String[]{filename};
                try {
                    mCursor = contentResolver.query(mediaUri,                // Specify type of data
                            fields,
                            MediaStore.Audio.Media.DATA + "=?",                // Get just this item
                            args,                                    // Get just this item
                            null);     // Don't mind sort order
                } catch (Exception e) {
                    Logger.logError("Exception ", e);
                }

            } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                // The content URI is resolved to a file path, and the rest of the method then
                // treats it as a file URI. The title fallback uses the URI's last segment, not the
                // file name.
                final String path = FileUtils.getPath(AviaTheApp.getInstance()
                        .getApplicationContext(), uri);
                filenameWOExt = uri.getLastPathSegment();

                uri = Uri.parse("file://" + path);
                String[] args = new String[]{path};
                try {
                    mCursor = contentResolver.query(mediaUri,                // Specify type of data
                            fields,
                            MediaStore.Audio.Media.DATA + "=?",                // Get just this item
                            args,                                    // Get just this item
                            null);     // Don't mind sort order
                    // scheme is switched to file only after the query returns. If the query
                    // throws, scheme stays content, and a row found later would be given
                    // uri.toString() instead of its DATA column.
                    scheme = ContentResolver.SCHEME_FILE;

                } catch (Exception e) {
                    Logger.logError("Exception ", e);
                }
            } else {
                try {
                    // For any other scheme, the URI itself is queried with no selection, and only
                    // the first row is used below.
                    mCursor = contentResolver.query(uri,                // Specify type of data
                            fields,
                            null,                // No selection
                            null,                                    // No selection args
                            null);     // Don't mind sort order
                } catch (Exception e) {
                    Logger.logError("Exception ", e);
                }
            }
            // Each type follows the same pattern. With no cursor or no rows, an item is built from
            // the URI alone and flagged as a content URI. With a match, the first row supplies the
            // fields.
            if (mediaType == MediaType.VIDEO) {
                if (mCursor == null || mCursor.getCount() <= 0) {
                    mediaItemUSB = new MediaItemUSBVideo();
                    mediaItemUSB.setContentUri(true);
                    mediaItemUSB.setTitle(filenameWOExt);
                    mediaItemUSB.setFilePath(uri.toString());
                } else {
                    mCursor.moveToFirst();
                    mediaItemUSB = new MediaItemUSBVideo();
                    String title = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String date = null;
                    String duration = null;
                    String thumbnailPath = null;
                    String filePath = null;
                    // On the file path, the date, formatted_duration and DATA columns must be in
                    // fields. Otherwise getColumnIndexOrThrow throws IllegalArgumentException,
                    // which is not caught here and reaches the caller. The finally block still
                    // closes the cursor.
                    if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                        filePath = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        date = mCursor.getString(mCursor.getColumnIndexOrThrow("date"));
                        duration = mCursor.getString(mCursor.getColumnIndexOrThrow("formatted_duration"));
                        thumbnailPath = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    } else {
                        // For a content URI, date and duration stay null, and the URI string
                        // stands in for the file path.
                        filePath = uri.toString();
                        mediaItemUSB.setContentUri(true);
                    }
                    ((MediaItemUSBVideo) mediaItemUSB).setDate(date);
                    ((MediaItemUSBVideo) mediaItemUSB).setDuration(duration);
                    mediaItemUSB.setTitle(title);
                    mediaItemUSB.setFilePath(filePath);
                    mediaItemUSB.setThumbnailPath(thumbnailPath);
                }
            } else if (mediaType == MediaType.PICTURE) {
                if (mCursor == null || mCursor.getCount() <= 0) {
                    mediaItemUSB = new MediaItemUSBImage();
                    mediaItemUSB.setContentUri(true);
                    mediaItemUSB.setTitle(filenameWOExt);
                    mediaItemUSB.setFilePath(uri.toString());
                } else {
                    mCursor.moveToFirst();
                    mediaItemUSB = new MediaItemUSBImage();
                    String title = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                    String id = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    String date = null;
                    String filePath = null;
                    if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                        filePath = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        date = mCursor.getString(mCursor.getColumnIndexOrThrow("date"));
                    } else {
                        filePath = uri.toString();
                        mediaItemUSB.setContentUri(true);
                    }
                    ((MediaItemUSBImage) mediaItemUSB).setDate(date);
                    // Each picture costs one extra query for its thumbnail, and the thumbnail may
                    // be null when none is indexed.
                    String thumbnailPath = getThumbnailPath(id, contentResolver);
                    mediaItemUSB.setTitle(title);
                    mediaItemUSB.setFilePath(filePath);
                    mediaItemUSB.setThumbnailPath(thumbnailPath);
                }
            } else if (mediaType == MediaType.AUDIO) {
                if (mCursor == null || mCursor.getCount() <= 0) {
                    mediaItemUSB = new MediaItemUSBAudio();
                    mediaItemUSB.setContentUri(true);
                    mediaItemUSB.setTitle(filenameWOExt);
                    // Unlike the video and picture fallbacks, the audio fallback turns the URI
                    // into a plain file path.
                    String path = UriPathUtils.toFilePath(uri.toString());
                    mediaItemUSB.setFilePath(path);
                } else {
                    mCursor.moveToFirst();
                    mediaItemUSB = new MediaItemUSBAudio();
                    String title = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String album_id = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    String album = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    String artist = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    String duration = null;
                    String filePath = null;
                    if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                        filePath = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        duration = mCursor.getString(mCursor.getColumnIndexOrThrow("formatted_duration"));
                    } else {
                        filePath = uri.toString();
                        mediaItemUSB.setContentUri(true);
                    }
                    ((MediaItemUSBAudio) mediaItemUSB).setAlbum(album);
                    ((MediaItemUSBAudio) mediaItemUSB).setArtist(artist);
                    ((MediaItemUSBAudio) mediaItemUSB).setDuration(duration);
                    mediaItemUSB.setTitle(title);
                    mediaItemUSB.setFilePath(filePath);
                    // Album art comes from the shared cache when present, so repeated tracks from
                    // one album do not query again.
                    String thumbnailPath = getAlbumArt(album_id, contentResolver);
                    mediaItemUSB.setThumbnailPath(thumbnailPath);
                }
            }

        } finally {
            // The cursor is closed on every exit, including when a missing column throws above.
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }
        return mediaItemUSB;
    }

    /**
     * Loads the items of the parent's media type taken within a date range, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param id              Page size of the load
     * @param parent          MediaObject of which the files to be loaded are a childs
     * @param deleteOnly      If false, waits until the load has finished
     * @param clause          First date of the range
     * @param orderClause     Last date of the range
     */
    public void queryByDate(final ContentResolver contentResolver, final long id, final MediaObject parent, final boolean deleteOnly, final String clause, final String orderClause) {
        // Each load method below follows this pattern. A worker thread fills parent's sub-item
        // Vector, which synchronizes each call. If deleteOnly is true, the method returns at once
        // while the thread runs. If it is false, the caller blocks until the load ends.
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new DateRangeMediaLoader(this, parent, clause, orderClause, contentResolver, id, mediaObjects);
        loaderThread.start();

        if (!deleteOnly) {
            try {
                // An interrupt ends the wait early and is swallowed. The load thread keeps
                // running, and the caller's interrupt flag stays cleared.
                loaderThread.join();

            } catch (InterruptedException e) {

            }
        }
    }

    /**
     * Loads the child items against the object passed by the caller, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param parent          MediaObject of which the files to be loaded are a childs
     * @param deleteOnly      If false, waits until the load has finished
     */
    public void loadChildrenAsync(final ContentResolver contentResolver, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new AlbumTrackLoader(this, parent, contentResolver, mediaObjects);
        loaderThread.start();

        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the queried items result against the object passed by the caller, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param selection       Selection string for Cursor
     * @param selectionArgs   Selection arguments array for cursor
     * @param sortOrder       Sort order string for cursor query
     * @param fields          Query fields
     * @param parent          MediaObject of which the files to be loaded are a childs
     * @param deleteOnly      If false, waits until the load has finished
     */
    public void loadQueryAsync(final ContentResolver contentResolver, final String selection, final String[] selectionArgs, final String sortOrder, final String[] fields, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new AlbumsLoader(this, parent, contentResolver, selection, selectionArgs, sortOrder, fields, mediaObjects);
        loaderThread.start();

        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the items result against the object passed by the caller, asynchronously
     *
     * @param mediaType         Type of the media items to be loaded
     * @param contentResolver   Content resolver to be used for the load operation
     * @param selection         Selection string for Cursor
     * @param selectionArgs     Selection arguments array for cursor
     * @param sortOrder         Sort order string for cursor query
     * @param position          Position passed on to the load
     * @param queryFields       Query fields
     * @param parent            MediaObject of which the files to be loaded are a childs
     * @param deletionOperation If false, waits until the load has finished
     */
    public void loadMediaAsync(final MediaType mediaType, final ContentResolver contentResolver, final String selection, final String[] selectionArgs, final String sortOrder, final long position, final String[] queryFields, final MediaObject parent, boolean deletionOperation) {
        // position is passed to the load thread unchanged. The flag is named deletionOperation
        // here, but it controls the wait the same way deleteOnly does.
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new MediaQueryThread(this, parent, mediaType, contentResolver, selection, selectionArgs, sortOrder, queryFields, position, mediaObjects);
        loaderThread.start();

        if (!deletionOperation) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans a folder when called
     *
     * @param parent        MediaObject containing an object with the parent of the item requested for load
     * @param contentResolver Content resolver to be used for load operation
     */

    public void scanDirectory(MediaObject parent, ContentResolver contentResolver) {
        MediaType type = parent.getMediaType();
        String directory = parent.getFilePath();
        Vector<MediaObject> objects = parent.getSubItems();
        File folder = new File(directory);

        int fileCount = 0;
        // The intent is built before scanning, so it carries the parent's UUID whether or not
        // anything is added.
        Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", parent.getParcelUuid());

        // While the external volume is being scanned, the folder is read straight from the file
        // system and files are filtered by the extensions in R.array.audio. Otherwise each entry
        // is checked against the MediaStore with hasMediaFor, so entries with no indexed media are
        // left out.
        if (isExternalVolume(contentResolver)) {
            if (folder.isDirectory()) {
                // fileCount counts every entry in the folder, including sub-folders and files that
                // are not media. This raw number is what gets reported after the scan. It stays 0
                // when the path is not a directory.
                fileCount = folder.listFiles().length;

                for (File file : folder.listFiles()) {
                    if (file.isDirectory()) {
                        MediaSource source = new MediaSource(type, ItemKind.FOLDER);
                        source.setTitle(file.getName());
                        source.setFilePath(file.getPath());

                        BrowseRoot root = null;
                        // Only audio folders get a browse root, and other types leave root null.
                        switch (type) {
                            case AUDIO:
                                root = BrowseRoot.ROOT_SOURCE_MUSIC_BY_FOLDER;
                                break;
                        }

                        source.setFlowPath(root);
                        objects.add(source);
                        parent.favorite = true;

                    } else {
                        MediaItemUSB mediaItem = null;

                        Resources resources = context.getResources();
                        String[] supportPlayFormats = null;

                        // Only the audio type sets the extension list and the item here.
                        switch (type) {
                            case AUDIO:
                                supportPlayFormats = resources.getStringArray(R.array.audio);
                                mediaItem = new MediaItemUSBAudio();
                                break;
                        }

                        if (supportPlayFormats == null)
                            continue;
                        for (String extension : supportPlayFormats) {
                            // The match is case-sensitive and requires a dot before the extension.
                            // For example, "song.mp3" matches the extension "mp3", but "SONG.MP3"
                            // and "mp3" with no dot do not.
                            if (file.getName().endsWith("." + extension)) {
                                mediaItem.setTitle(file.getName());
                                mediaItem.setFilePath(file.getPath());

                                objects.add(mediaItem);

                                if (mediaItem.getMediaType() == MediaType.AUDIO) {
                                    // Only audio items are enqueued with BrowsingManager.
                                    BrowsingManager.enqueue(parent.getParcelUuid(), mediaItem);
                                }
                            }
                        }
                    }
                }
            }

        } else {
            if (folder.isDirectory()) {
                fileCount = folder.listFiles().length;

                for (File file : folder.listFiles()) {
                    // For a folder, hasMediaFor is true when any indexed file lies anywhere below
                    // it, not only directly inside it. Folders whose media the MediaStore has not
                    // indexed are hidden.
                    if (hasMediaFor(file, type, contentResolver)) {
                        if (file.isDirectory()) {
                            MediaSource source = new MediaSource(type, ItemKind.FOLDER);
                            source.setTitle(file.getName());
                            source.setFilePath(file.getPath());

                            BrowseRoot root = null;
                            switch (type) {
                                case AUDIO:
                                    root = BrowseRoot.ROOT_SOURCE_MUSIC_BY_FOLDER;
                                    break;
                            }

                            source.setFlowPath(root);
                            objects.add(source);
                            parent.favorite = true;

                        } else {
                            MediaItemUSB mediaItem = null;
                            String thumbnailPath = null;

                            switch (type) {
                                case AUDIO:
                                    mediaItem = new MediaItemUSBAudio();
                                    thumbnailPath = getAlbumIdForTrack(file.getPath(), contentResolver);
                                    // BrowsingManager gets the same object that is filled in
                                    // below, so it is enqueued before its title, path and
                                    // thumbnail are set.
                                    BrowsingManager.enqueue(parent.getParcelUuid(), mediaItem);
                                    break;
                                case VIDEO:
                                    mediaItem = new MediaItemUSBVideo();
                                    break;
                                case PICTURE:
                                    mediaItem = new MediaItemUSBImage();
                                    break;
                            }

                            mediaItem.setTitle(file.getName());
                            mediaItem.setFilePath(file.getPath());
                            mediaItem.setThumbnailPath(thumbnailPath);

                            objects.add(mediaItem);
                        }
                    }
                }
            }
        }

        // The broadcast carries the parent's UUID so listeners can refresh that node. It is sent
        // even when the path is not a directory and nothing was added. After it, parent is cast to
        // PlayerController, so parent must implement that interface or a ClassCastException is
        // thrown.
        context.sendBroadcast(intent);
        ((PlayerController) parent).showError(MediaConstants.DIRECTORY_SCANNED, fileCount);
    }

    /**
     * Enables the first sub item of the given type if the MediaStore has any media of that type
     *
     * @param parent          MediaObject containing an object with the parent of the item requested for load
     * @param contentResolver Content resolver to be used for load operation
     * @param type            Type of the media item
     */
    public void refreshFirstItem(MediaObject parent, ContentResolver contentResolver, MediaType type) {
        Vector<MediaObject> mediaObjects = parent.getSubItems();
        Intent intent = new Intent("Media_object_updated");
        // The update broadcast is sent for any supported type, whether or not an item was enabled.
        // An unsupported type returns before the broadcast.
        intent.putExtra("ID", parent.getParcelUuid());

        Uri uri = null;
        Cursor cursor = null;
        String sortOrder = null;
        String[] fields = null;

        switch (type) {
            case AUDIO:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                sortOrder = MediaStore.Audio.Media.TITLE;
                fields = new String[]{MediaStore.Audio.Media.TITLE};

                break;

            case VIDEO:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                sortOrder = MediaStore.Video.Media.TITLE;
                fields = new String[]{MediaStore.Video.Media.TITLE};
                break;

            case PICTURE:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                sortOrder = MediaStore.Images.Media.TITLE;
                fields = new String[]{MediaStore.Images.Media.TITLE};
                break;

            default:
                return;
        }

        // Only the first row is needed to know whether any media of this type exists.
        Uri uriLimit = uri.buildUpon().appendQueryParameter("limit", " 1").build();

        try {
            cursor = contentResolver.query(uriLimit, fields, null, null, sortOrder);
            // A null cursor throws here and lands in the catch. No item is enabled then, but the
            // broadcast below is still sent.
            if (cursor.getCount() > 0) {
                // Only the first sub-item of the matching type is enabled, and others of that type
                // are left as they are.
                for (MediaObject object : mediaObjects) {
                    if (object.getMediaType() == type) {
                        object.setEnabled(true);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError("Exception ");
        } finally {
            if (cursor != null)
                cursor.close();
        }

        context.sendBroadcast(intent);
    }

    /**
     * The media scanner URI returns a row only while the media scanner is running, and its volume
     * column names the volume being scanned. So true means the external volume is being scanned
     * right now. Exactly one row is required; zero rows or a null cursor give false. This call has
     * no try block, so a provider exception reaches the caller.
     */
    public boolean isExternalVolume(ContentResolver contentResolver) {
        boolean isExternal = false;
        String[] projection = new String[]{MediaStore.MEDIA_SCANNER_VOLUME};
        Cursor cursor = contentResolver.query(MediaStore.getMediaScannerUri(), projection, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                String volumeName = cursor.getString(0);
                isExternal = "external".equals(volumeName);
            }
            cursor.close();
        }
        return isExternal;
    }

    /**
     * Checks if media item is available under the folder specified by the path
     *
     * @param file            File object containing the item/folder requested for load
     * @param mediaType       Type of the media item to be scanned
     * @param contentResolver Content resolver to be used for load operation
     * @return Boolean true if item added under the folder, else false
     * @see MediaObject
     * @see #scanDirectory(MediaObject, ContentResolver)
     */

    public boolean hasMediaFor(File file, MediaType mediaType, ContentResolver contentResolver) {
        Uri uri = null;
        Cursor cursor = null;
        String[] fields = null;
        String clause = null;
        String[] clauseArgs = null;
        int count = 0;
        String rhs = " = ?";

        if (file.isDirectory()) {
            // For a folder, the LIKE pattern matches every path under it at any depth. For
            // example, /sdcard/Music becomes "/sdcard/Music/%", which matches
            // /sdcard/Music/a/b.mp3. Any '%' or '_' in the folder path also acts as a LIKE
            // wildcard.
            clauseArgs = new String[]{file.getAbsolutePath() + "/%"};
            rhs = " like ?";

        } else {
            rhs = " = ?";
            // For a file, an exact match on the DATA column is required, so the path must be
            // written the same way the MediaStore stores it.
            clauseArgs = new String[]{file.getAbsolutePath()};
        }

        switch (mediaType) {
            case AUDIO:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                fields = new String[]{MediaStore.Audio.Media.TITLE};
                clause = MediaStore.Audio.Media.DATA + rhs;
                break;

            case VIDEO:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                fields = new String[]{MediaStore.Video.Media.TITLE};
                clause = MediaStore.Video.Media.DATA + rhs;
                break;

            case PICTURE:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                fields = new String[]{MediaStore.Images.Media.TITLE};
                clause = MediaStore.Images.Media.DATA + rhs;
                break;

            case PLAYLIST:
                uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
                fields = new String[]{MediaStore.Audio.Playlists.NAME};
                clause = MediaStore.Audio.Playlists.DATA + rhs;
                break;

            default:
                return false;
        }

        // Only existence matters here, so one row is enough.
        Uri uriLimit = uri.buildUpon().appendQueryParameter("limit", "1").build();

        try {
            cursor = contentResolver.query(uriLimit, fields, clause, clauseArgs, null);

            if (cursor != null) {
                count = cursor.getCount();
                // Returning from inside the try still runs the finally block, so the cursor is
                // closed on this path too.
                if (count > 0)
                    return true;
            }
        } catch (Exception e) {
            Logger.logError("Exception ");
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        // An unsupported type gives false earlier, and a query error, a null cursor or no rows
        // give false here.
        return false;
    }

    /**
     * Lists the albums of the artist named by the object passed by the caller, asynchronously
     *
     * @param contentResolver Content resolver to be used for load operation
     * @param parent          MediaObject containing an object with the item requested for load
     * @param deleteOnly      If false, waits until the load has finished
     * @see #loadChildrenAsync(ContentResolver, MediaObject, boolean)
     */
    public void loadArtistAlbums(ContentResolver contentResolver, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new ArtistAlbumsLoader(this, parent, contentResolver, mediaObjects);
        loaderThread.start();

        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists the artists of the queried audio rows against the object passed by the caller, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param selection       Selection string for Cursor
     * @param selectionArgs   Selection arguments array for cursor
     * @param sortOrder       Sort order string for cursor query
     * @param fields          Query fields
     * @param parent          MediaObject of which the files to be loaded are a childs
     * @param deleteOnly      If false, waits until the load has finished
     */
    public void loadAllArtists(ContentResolver contentResolver, final String selection, final String[] selectionArgs, final String sortOrder, final String[] fields, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new AllArtistsLoader(this, parent, contentResolver, selection, selectionArgs, sortOrder, fields, mediaObjects);
        loaderThread.start();

        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Gets the album art file path for a particular track
     *
     * @param trackPath       Path for the track file to get the album art for
     * @param contentResolver Content resolver to be used for load operation
     * @return String path for the album art, null if failed.
     */
    public String getAlbumIdForTrack(String trackPath, ContentResolver contentResolver) {
        Cursor cursor = null;
        String art = null;

        Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] fields = new String[]{MediaStore.Audio.Media.ALBUM_ID};
        String[] selectArgs = new String[]{trackPath};

        try {
            cursor = contentResolver.query(mediaUri,                // Specify type of data
                    fields,
                    MediaStore.Audio.Media.DATA + "=?",                // Get just this track
                    selectArgs,                                    // Get just this track
                    null);     // Don't mind sort order

            if (cursor != null) {
                int count = cursor.getCount();
                // Every matching row is visited, and the art of the last one is returned. A path
                // with no matching track returns null.
                for (int index = 0; index < count; index++) {
                    cursor.moveToPosition(index);
                    art = getAlbumArt(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)), contentResolver);
                }
                // The cursor is closed here on the normal path. The finally block then sees it
                // closed and skips it.
                cursor.close();
            }
        } catch (Exception e) {
            Logger.logError("Exception ");
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return art;
    }


    /**
     * Lists the tracks that match both an artist and an album, asynchronously
     *
     * @param contentResolver Content resolver to be used for load operation
     * @param parent          MediaObject containing an object with the item requested for load
     * @param deleteOnly      If false, waits until the load has finished
     * @see #loadChildrenAsync(ContentResolver, MediaObject, boolean)
     */
    public void loadArtistAlbumTracks(ContentResolver contentResolver, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new ArtistAlbumTrackLoader(this, parent, contentResolver, mediaObjects);
        loaderThread.start();

        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the queried genre names against the object passed by the caller, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param selection       Selection string for Cursor
     * @param selectionArgs   Selection arguments array for cursor
     * @param sortOrder       Sort order string for cursor query
     * @param fields          Query fields
     * @param parent          MediaObject of which the files to be loaded are a childs
     * @param deleteOnly      If false, waits until the load has finished
     */
    public void loadGenres(ContentResolver contentResolver, final String selection, final String[] selectionArgs, final String sortOrder, final String[] fields, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new GenreLoader(this, parent, contentResolver, selection, selectionArgs, sortOrder, fields, mediaObjects);
        loaderThread.start();

        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Pages through the songs of the artist named by the object's path, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param parent          MediaObject of type Genre
     * @param deleteOnly      If false, waits until the load has finished
     */
    public void loadArtistSongs(ContentResolver contentResolver, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new ArtistSongQueryThread(this, parent, contentResolver, mediaObjects);
        loaderThread.start();

        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Groups the pictures or videos on the local device by the year they were taken, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param parent          MediaObject of which the files to be loaded are a childs
     * @param deleteOnly      If false, waits until the load has finished
     */
    public void loadDateGroups(ContentResolver contentResolver, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        final MediaType mediaType = parent.getMediaType();
        Thread loaderThread = new DateGroupThread(this, parent, mediaType, contentResolver, mediaObjects);
        loaderThread.start();
        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Groups the media taken in the year of a date item by month, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param parent          MediaObject of which the files to be loaded are a childs
     * @param deleteOnly      If false, waits until the load has finished
     */
    public void loadMonthGroups(ContentResolver contentResolver, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new MonthGroupLoader(this, parent, contentResolver, mediaObjects);
        loaderThread.start();
        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Groups the media taken in the month of a date item by day, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param parent          MediaObject of which the files to be loaded are a childs
     * @param deleteOnly      If false, waits until the load has finished
     */
    public void loadDayGroups(ContentResolver contentResolver, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new DayGroupLoader(this, parent, contentResolver, mediaObjects);
        loaderThread.start();

        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the media taken on the day of a date item, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param parent          MediaObject of which the files to be loaded are a childs
     * @param deleteOnly      If false, waits until the load has finished
     */
    public void loadDayItems(ContentResolver contentResolver, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new DayItemLoader(this, parent, contentResolver, mediaObjects);
        loaderThread.start();

        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the media taken in the month of a date item, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param parent          MediaObject of which the files to be loaded are a childs
     * @param deleteOnly      If false, waits until the load has finished
     */
    public void loadMonthItems(ContentResolver contentResolver, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new MonthItemLoader(this, parent, contentResolver, mediaObjects);
        loaderThread.start();
        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the media taken in the year of a date item, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param parent          MediaObject of which the files to be loaded are a childs
     * @param deleteOnly      If false, waits until the load has finished
     */
    public void loadYearItems(ContentResolver contentResolver, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new YearItemLoader(this, parent, contentResolver, mediaObjects);
        loaderThread.start();
        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the video or picture items on the local device, newest first, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param parent          MediaObject of which the files to be loaded are a childs
     * @param deleteOnly      If false, waits until the load has finished
     */
    public void loadRecentMedia(ContentResolver contentResolver, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new RecentMediaLoader(this, parent, contentResolver, mediaObjects);
        loaderThread.start();
        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists the artists within one genre, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param parent          MediaObject of which the files to be loaded are a childs
     * @param deleteOnly      If false, waits until the load has finished
     */
    public void loadGenreArtists(ContentResolver contentResolver, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new ArtistLoader(this, parent, contentResolver, mediaObjects);
        loaderThread.start();

        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists the albums of one artist within one genre, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param parent          MediaObject of which the files to be loaded are a childs
     * @param deleteOnly      If false, waits until the load has finished
     * @see MediaType
     * @see MediaObject
     */
    public void loadGenreArtistAlbums(ContentResolver contentResolver, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new AlbumLoader(this, parent, contentResolver, mediaObjects);
        loaderThread.start();
        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists the tracks of one album for one artist within one genre, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param parent          MediaObject of which the files to be loaded are a childs
     * @param deleteOnly      If false, waits until the load has finished
     */
    public void loadGenreAlbumTracks(ContentResolver contentResolver, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new TrackLoader(this, parent, contentResolver, mediaObjects);
        loaderThread.start();

        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists the tracks of one artist within one genre, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param parent          MediaObject of which the files to be loaded are a childs
     * @param deleteOnly      If false, waits until the load has finished
     */
    public void loadGenreArtistTracks(ContentResolver contentResolver, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new ArtistTracksLoader(this, parent, contentResolver, mediaObjects);
        loaderThread.start();
        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists every track of one genre, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param parent          MediaObject of which the files to be loaded are a childs
     * @param deleteOnly      If false, waits until the load has finished
     */
    public void loadGenreTracks(ContentResolver contentResolver, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new AllTracksLoader(this, parent, contentResolver, mediaObjects);
        loaderThread.start();
        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the members of one playlist in play order, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param parent          MediaObject of which the files to be loaded are a childs
     * @param deleteOnly      If false, waits until the load has finished
     */
    public void loadPlaylistItems(ContentResolver contentResolver, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new PlaylistLoader(this, parent, contentResolver, mediaObjects);
        loaderThread.start();
        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists the video or picture buckets of external storage as folders, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param object          MediaObject containing an object with the item requested for load
     * @param deleteOnly      If false, waits until the load has finished
     * @see MediaObject
     */
    public void loadFolders(ContentResolver contentResolver, final MediaObject object, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = object.getSubItems();
        Thread loaderThread = new FolderListLoader(this, object, contentResolver, mediaObjects);
        loaderThread.start();

        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the videos or pictures of one bucket, asynchronously
     *
     * @param contentResolver Content resolver to be used for the load operation
     * @param parent          MediaObject of which the files to be loaded are a childs
     * @param deleteOnly      If false, waits until the load has finished
     */
    public void loadFolderItems(ContentResolver contentResolver, final MediaObject parent, boolean deleteOnly) {
        final Vector<MediaObject> mediaObjects = parent.getSubItems();
        Thread loaderThread = new FolderItemsLoader(this, parent, contentResolver, mediaObjects);
        loaderThread.start();
        if (!deleteOnly) {
            try {
                loaderThread.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
