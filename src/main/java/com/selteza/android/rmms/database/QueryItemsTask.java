/*
 * Answers one browse request against the media database by running a single view query and turning
 * its rows into browse entries. doInBackground computes the result through queryItems, and
 * onPostExecute hands whatever came back, null included, to sendResult and on to the listener.
 * queryItems opens a readable database from store.helper, builds a Where for the requested
 * category, and either maps each row to a source-specific item (audioItem, videoItem, photoItem)
 * or to a group node (groupNode). The cursor and database are opened and closed within each
 * queryItems call, and store also supplies UDN extraction, URI resolution and the "all" entries
 * added to artist and album lists.
 */
package com.selteza.android.rmms.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.type.MediaTypes.MediaCategory;
import com.selteza.android.rmms.type.MediaTypes.MetadataKey;
import com.selteza.android.structure.UrlSource;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemDLNAAudio;
import com.selteza.android.structure.MediaItemDLNAImage;
import com.selteza.android.structure.MediaItemDLNAVideo;
import com.selteza.android.structure.MediaItemDropboxAudio;
import com.selteza.android.structure.MediaItemDropboxImage;
import com.selteza.android.structure.MediaItemDropboxVideo;
import com.selteza.android.structure.MediaItemFBImage;
import com.selteza.android.structure.MediaItemFBVideo;
import com.selteza.android.structure.MediaItemPicasaImage;
import com.selteza.android.structure.MediaItemPicasaVideo;
import com.selteza.android.structure.MediaItemUSBAudio;
import com.selteza.android.structure.MediaItemUSBImage;
import com.selteza.android.structure.MediaItemUSBVideo;
import com.selteza.android.structure.MediaObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The browse query over the rmms.db views. params are (Map of MetadataKey to String, MediaCategory):
 * the category picks the view, the map narrows the rows. Songs, videos and photos come back as
 * MediaItems of their source's kind; genres, artists and albums as UrlSource nodes whose metadata
 * carries the filters for the next level down. The result is null for a category the views do not
 * hold and after a database error.
 */
class QueryItemsTask extends DbCommand {

    /**
     * Supplies the database helper plus the helpers used while mapping rows: UDN extraction from
     * json_md, resolution of external thumbnail URIs, and the "all genres" and "all artists"
     * entries.
     */
    final MediaDatabase store;
    /**
     * May be null, in which case sendResult drops the result.
     */
    final ResultCallback<Vector<MediaObject>> listener;

    /**
     * params must hold the filter map (or null) at index 0 and the MediaCategory at index 1, as
     * queryItems reads them.
     */
    QueryItemsTask(MediaDatabase store, Object[] params, ResultCallback<Vector<MediaObject>> listener) {
        super(params);
        this.store = store;
        this.listener = listener;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return queryItems(params);
    }

    @Override
    public void onPostExecute(Object result) {
        // result is the value doInBackground returned, so it can be null after an unsupported
        // category or a database error.
        sendResult((Vector<MediaObject>) result);
    }

    public void sendResult(Vector<MediaObject> result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public Vector<MediaObject> queryItems(Object... params) {
        // Copying means a null params[0] becomes an empty map, so the later containsKey and
        // isEmpty checks need no null test, and the caller's map is not the one handed to
        // groupNode or the store.
        Map<MetadataKey, String> filters = new HashMap<MetadataKey, String>();
        if (params[0] != null) {
            filters.putAll((Map<MetadataKey, String>) params[0]);
        }
        MediaCategory category = (MediaCategory) params[1];
        // Returning here happens before any database is opened, so the finally block has nothing
        // to close.
        if (category == null) {
            return null;
        }

        Vector<MediaObject> items = new Vector<MediaObject>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        Where where;
        try {
            db = store.helper.getReadableDatabase();
            switch (category) {
                // Only the four listed keys become terms, in that order; for filters {ARTIST=X,
                // GENRE=Y} the clause is "artist_name=? AND genre_name=?" with args [X, Y], and
                // any other keys in the map are ignored.
                case MUSIC_SONG:
                    where = new Where(filters, new MetadataKey[]{MetadataKey.ALBUM_ID, MetadataKey.ALBUM, MetadataKey.ARTIST, MetadataKey.GENRE},
                            new String[]{"album_key", "album_name", "artist_name", "genre_name"});
                    cursor = where.query(db, "audio", null, null);
                    while (cursor.moveToNext()) {
                        // Rows whose device type has no audio item give null and are left out of
                        // the list.
                        MediaItem item = audioItem(cursor);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                    break;

                case MUSIC_GENRE:
                    // No filters apply here; grouping by genre_name yields one row per genre,
                    // sorted by name.
                    cursor = new Where(filters, new MetadataKey[0], new String[0]).query(db, "audio", "genre_name", "genre_name");
                    while (cursor.moveToNext()) {
                        String genre = string(cursor, "genre_name");
                        // The node inherits every current filter, and the genre is then added so
                        // the next level down is narrowed to it.
                        UrlSource node = groupNode(genre, MediaType.AUDIO, ItemKind.GENRE, BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE, filters);
                        node.metadata.put(MetadataKey.GENRE, genre);
                        items.add(node);
                    }
                    break;

                case MUSIC_ARTIST:
                    // A genre filter switches both the view and the flow path; without one the
                    // whole artist list comes from all_artists.
                    boolean byGenre = filters.containsKey(MetadataKey.GENRE);
                    if (byGenre) {
                        where = new Where(filters, new MetadataKey[]{MetadataKey.GENRE}, new String[]{"genre_name"});
                        cursor = where.query(db, "genre_artist_album_map", "artist_name", "artist_name");
                    } else {
                        cursor = new Where(filters, new MetadataKey[0], new String[0]).query(db, "all_artists", "artist_name", "artist_name");
                    }
                    while (cursor.moveToNext()) {
                        String artist = string(cursor, "artist_name");
                        UrlSource node = groupNode(artist, MediaType.AUDIO, ItemKind.ARTIST,
                                byGenre ? BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST : BrowseRoot.ROOT_MUSIC_ALL_ARTISTS_ARTIST, filters);
                        node.metadata.put(MetadataKey.ARTIST, artist);
                        // A thumbnail the user cleared stays cleared.
                        if (!"1".equals(string(cursor, "overridden_by_user"))) {
                            // The thumbnail column differs by view: artist_thumbnail_uri in the
                            // genre map, uri in all_artists.
                            node.setThumbnailPath(string(cursor, byGenre ? "artist_thumbnail_uri" : "uri"));
                        }
                        items.add(node);
                    }
                    // items.size() is the number of artist rows just read, since nothing else has
                    // been added to the list yet.
                    store.insertAllGenresEntry(filters.isEmpty(), items.size(), filters, items);
                    break;

                case MUSIC_ALBUM:
                    // The root depends on the filters: ARTIST and GENRE give the
                    // genre-artist-album path, ARTIST alone the artist-album path, and without
                    // ARTIST the all-albums path stays even when GENRE is set.
                    BrowseRoot albumRoot = BrowseRoot.ROOT_MUSIC_ALL_ALBUMS_ALBUM;
                    if (filters.containsKey(MetadataKey.ARTIST)) {
                        albumRoot = filters.containsKey(MetadataKey.GENRE) ? BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM : BrowseRoot.ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALBUM;
                    }
                    where = new Where(filters, new MetadataKey[]{MetadataKey.ARTIST, MetadataKey.GENRE}, new String[]{"artist_name", "genre_name"});
                    // Grouping by album_key gives one node per album, ordered by name; the node's
                    // ALBUM_ID is what MUSIC_SONG later matches against album_key.
                    cursor = where.query(db, "audio", "album_key", "album_name");
                    while (cursor.moveToNext()) {
                        UrlSource node = groupNode(string(cursor, "album_name"), MediaType.AUDIO, ItemKind.ALBUM, albumRoot, filters);
                        node.metadata.put(MetadataKey.ALBUM_ID, string(cursor, "album_key"));
                        String thumbnail = string(cursor, "thumbnail_uri");
                        // A stored thumbnail wins and is tied to the row's host and port;
                        // otherwise the external thumbnail is used unless the user override flag
                        // is "1", in which case the node gets no thumbnail.
                        if (thumbnail != null && !"".equals(thumbnail)) {
                            node.setThumbnailWithHost(thumbnail, string(cursor, "host"), cursor.getInt(cursor.getColumnIndexOrThrow("port")));
                        } else if (!"1".equals(string(cursor, "overridden_by_user"))) {
                            node.setThumbnailPath(string(cursor, "external_thumbnail_uri"));
                        }
                        items.add(node);
                    }
                    // As with artists, items.size() counts only the album nodes read from the
                    // cursor.
                    store.insertAllArtistsEntry(filters.isEmpty(), items.size(), filters, items);
                    break;

                // Videos take no equality filters; only VIDEO_FROM_DATE and VIDEO_TO_DATE narrow
                // the rows.
                case VIDEO_VIDEO:
                    where = new Where(filters, new MetadataKey[0], new String[0]);
                    where.addDateRange(filters.get(MetadataKey.VIDEO_FROM_DATE), filters.get(MetadataKey.VIDEO_TO_DATE));
                    cursor = where.query(db, "videos", null, null);
                    while (cursor.moveToNext()) {
                        MediaItem item = videoItem(cursor);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                    break;

                case PHOTO_PHOTO:
                    where = new Where(filters, new MetadataKey[]{MetadataKey.ALBUM}, new String[]{"album_name"});
                    where.addDateRange(filters.get(MetadataKey.PHOTO_FROM_DATE), filters.get(MetadataKey.PHOTO_TO_DATE));
                    cursor = where.query(db, "photos", null, null);
                    while (cursor.moveToNext()) {
                        MediaItem item = photoItem(cursor);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                    break;

                case PHOTO_ALBUM:
                    // No groupBy is passed here; the rows come back ordered by album name.
                    cursor = new Where(filters, new MetadataKey[0], new String[0]).query(db, "all_photo_albums", null, "album_name");
                    while (cursor.moveToNext()) {
                        String album = string(cursor, "album_name");
                        UrlSource node = groupNode(album, MediaType.PICTURE, ItemKind.ALBUM, BrowseRoot.ROOT_PICTURE_ALBUMS_ALBUM, filters);
                        node.metadata.put(MetadataKey.ALBUM, album);
                        // The view keeps one photo per album, shown as the album's picture.
                        node.setThumbnailWithHost(string(cursor, "uri"), string(cursor, "host"), cursor.getInt(cursor.getColumnIndexOrThrow("port")));
                        items.add(node);
                    }
                    break;

                default:
                    Logger.logDebug("No view for category " + category);
                    // A null result tells the listener the category has no view, the same signal
                    // as a database error.
                    items = null;
                    break;
            }
        } catch (SQLiteException e) {
            Logger.logDebug("SQLite exception " + e.getMessage());
            // Any rows already mapped are discarded, so the listener never sees a partial list.
            items = null;
        } finally {
            // The cursor is closed before its database, on success and on error alike.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return items;
    }

    /**
     * The WHERE clause of one browse query: a "column=?" term for each filter key present, and the
     * date range if one is given. Values are always bound.
     */
    private static class Where {
        final StringBuilder clause = new StringBuilder();
        final List<String> args = new ArrayList<String>();

        /**
         * keys and columns are parallel arrays: columns[i] is the view column compared with the
         * filter value of keys[i], so both must be the same length.
         */
        Where(Map<MetadataKey, String> filters, MetadataKey[] keys, String[] columns) {
            for (int i = 0; i < keys.length; i++) {
                String value = filters.get(keys[i]);
                if (value != null) {
                    add(columns[i] + "=?", value);
                }
            }
        }

        /**
         * The first term gets no " AND " prefix, and each value is appended in the same order as
         * its "?" so the binding lines up.
         */
        void add(String term, String value) {
            if (clause.length() > 0) {
                clause.append(" AND ");
            }
            clause.append(term);
            args.add(value);
        }

        /**
         * The dates are days "yyyy-MM-dd", both inclusive; date_taken holds seconds since the
         * epoch. An empty or unreadable bound is left out.
         */
        void addDateRange(String from, String to) {
            // from maps to the start of its own day and to maps to the start of the following day,
            // so with "<" every moment of the to day is included; a photo taken late on day D
            // passes a to bound of D.
            Long start = dayStart(from, 0);
            Long end = dayStart(to, 1);
            if (start != null) {
                add("date_taken>=?", start.toString());
            }
            if (end != null) {
                add("date_taken<?", end.toString());
            }
        }

        private Long dayStart(String day, int addDays) {
            // A missing or empty bound yields null, which addDateRange treats as no limit on that
            // side.
            if (day == null || day.length() == 0) {
                return null;
            }
            try {
                Calendar calendar = Calendar.getInstance();
                // Parsing uses the default time zone, so a day starts at local midnight;
                // Calendar.add rolls over month and year ends, so the last day of a month plus one
                // is the first of the next.
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(day));
                calendar.add(Calendar.DAY_OF_MONTH, addDays);
                // Milliseconds are divided by 1000 to match date_taken, which holds seconds.
                return calendar.getTimeInMillis() / 1000;
            } catch (ParseException e) {
                Logger.logDebug("Unreadable date filter " + day);
                return null;
            }
        }

        Cursor query(SQLiteDatabase db, String view, String groupBy, String orderBy) {
            // An empty clause passes a null selection so every row of the view is returned, with
            // an empty argument array.
            return db.query(view, null, clause.length() > 0 ? clause.toString() : null,
                    args.toArray(new String[args.size()]), groupBy, null, orderBy);
        }
    }

    /**
     * Copying the filters makes each node carry its parent's selection; callers then put their own
     * key, replacing any inherited value for that key.
     */
    private UrlSource groupNode(String title, MediaType mediaType, ItemKind kind, BrowseRoot root, Map<MetadataKey, String> filters) {
        UrlSource node = new UrlSource();
        node.setTitle(title);
        node.setMediaType(mediaType);
        node.setCallback(kind);
        node.setFlowPath(root);
        node.metadata.putAll(filters);
        return node;
    }

    /**
     * A missing column gives null rather than an exception, unlike the getColumnIndexOrThrow reads
     * used for numeric columns.
     */
    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /**
     * device_type holds the SourceType ordinal; a row of a kind that has no audio item is skipped.
     */
    private MediaItem audioItem(Cursor c) {
        String uri = string(c, "uri");
        String title = string(c, "track_name");
        String artist = string(c, "artist_name");
        String album = string(c, "album_name");
        String duration = string(c, "duration");
        String genre = string(c, "genre_name");
        String thumbnail = string(c, "thumbnail_uri");
        String host = string(c, "host");
        // port, rating and track_number are required columns; getColumnIndexOrThrow throws if the
        // view lacks them.
        int port = c.getInt(c.getColumnIndexOrThrow("port"));
        int rating = c.getInt(c.getColumnIndexOrThrow("rating"));
        int trackNumber = c.getInt(c.getColumnIndexOrThrow("track_number"));
        String external = null;
        // The external thumbnail is read only as a fallback, when no stored thumbnail exists and
        // the user has not overridden it.
        if ((thumbnail == null || "".equals(thumbnail)) && !"1".equals(string(c, "overridden_by_user"))) {
            external = string(c, "external_thumbnail_uri");
        }

        MediaItem item;
        // The stored integer indexes SourceType.values(), so it must lie within the enum's range.
        SourceType sourceType = SourceType.values()[c.getInt(c.getColumnIndexOrThrow("device_type"))];
        switch (sourceType) {
            case USB:
            case USB_BROWSE:
                MediaItemUSBAudio usbItem = new MediaItemUSBAudio();
                usbItem.setAlbum(album);
                usbItem.setArtist(artist);
                usbItem.setDuration(duration);
                usbItem.setTrackNumber(trackNumber);
                usbItem.setGenre(genre);
                item = usbItem;
                break;
            case DLNA:
                MediaItemDLNAAudio dlnaItem = new MediaItemDLNAAudio("", title, album, artist, duration, "", "", "", rating, MediaType.AUDIO, genre, trackNumber);
                dlnaItem.setUdn(store.extractUdnFromJson(string(c, "json_md")));
                item = dlnaItem;
                // Only DLNA and Dropbox pass the external thumbnail through store.resolveUri; USB
                // items keep the stored value as is.
                external = store.resolveUri(external);
                break;
            case DROPBOX:
                item = new MediaItemDropboxAudio(uri, title, artist, album, genre);
                external = store.resolveUri(external);
                break;
            default:
                Logger.logDebug("No audio item for device type " + sourceType);
                return null;
        }
        // Title, file path and rating are set here for every source kind, including kinds whose
        // constructor already took a title.
        item.setTitle(title);
        item.setFilePathWithHost(uri, host, port);
        item.setIndexValue(rating);
        // Same fallback as album nodes: the stored thumbnail with host and port, else the external
        // one, which may be null.
        if (thumbnail != null && !"".equals(thumbnail)) {
            item.setThumbnailWithHost(thumbnail, host, port);
        } else {
            item.setThumbnailPath(external);
        }
        return item;
    }

    private MediaItem videoItem(Cursor c) {
        String uri = string(c, "uri");
        String title = string(c, "video_name");
        String duration = string(c, "duration");
        String date = string(c, "date_taken");

        MediaItem item;
        SourceType sourceType = SourceType.values()[c.getInt(c.getColumnIndexOrThrow("device_type"))];
        switch (sourceType) {
            case USB:
            case USB_BROWSE:
                MediaItemUSBVideo usbItem = new MediaItemUSBVideo();
                usbItem.setDate(date);
                item = usbItem;
                break;
            case DLNA:
                MediaItemDLNAVideo dlnaItem = new MediaItemDLNAVideo();
                dlnaItem.setUdn(store.extractUdnFromJson(string(c, "json_md")));
                item = dlnaItem;
                break;
            case DROPBOX:
                item = new MediaItemDropboxVideo(uri, title, null, date);
                break;
            case FACEBOOK:
                MediaItemFBVideo fbItem = new MediaItemFBVideo();
                fbItem.setDate(date);
                item = fbItem;
                break;
            case PICASA:
                MediaItemPicasaVideo picasaItem = new MediaItemPicasaVideo();
                picasaItem.setDate(date);
                item = picasaItem;
                break;
            default:
                Logger.logDebug("No video item for device type " + sourceType);
                return null;
        }
        // Duration is set after the switch so every video kind gets it.
        item.setDuration(duration);
        commonFields(c, item, uri, title);
        return item;
    }

    private MediaItem photoItem(Cursor c) {
        String uri = string(c, "uri");
        String title = string(c, "photo_name");
        String album = string(c, "album_name");
        String date = string(c, "date_taken");

        MediaItem item;
        SourceType sourceType = SourceType.values()[c.getInt(c.getColumnIndexOrThrow("device_type"))];
        switch (sourceType) {
            case USB:
            case USB_BROWSE:
                MediaItemUSBImage usbItem = new MediaItemUSBImage();
                usbItem.setDate(date);
                item = usbItem;
                break;
            case DLNA:
                MediaItemDLNAImage dlnaItem = new MediaItemDLNAImage();
                dlnaItem.setDate(date);
                dlnaItem.setUdn(store.extractUdnFromJson(string(c, "json_md")));
                item = dlnaItem;
                break;
            case DROPBOX:
                item = new MediaItemDropboxImage(uri, title, album, date);
                break;
            case FACEBOOK:
                MediaItemFBImage fbItem = new MediaItemFBImage();
                fbItem.setDate(date);
                item = fbItem;
                break;
            case PICASA:
                MediaItemPicasaImage picasaItem = new MediaItemPicasaImage();
                picasaItem.setDate(date);
                item = picasaItem;
                break;
            default:
                Logger.logDebug("No picture item for device type " + sourceType);
                return null;
        }
        // Album is set after the switch so every picture kind gets it.
        item.setAlbum(album);
        commonFields(c, item, uri, title);
        return item;
    }

    /**
     * Path and thumbnail get the source's current host and port; the stored rotation is kept on
     * the item (setAspectRatio holds the rotation of pictures and videos).
     */
    private void commonFields(Cursor c, MediaItem item, String uri, String title) {
        String host = string(c, "host");
        int port = c.getInt(c.getColumnIndexOrThrow("port"));
        item.setTitle(title);
        item.setFilePathWithHost(uri, host, port);
        item.setIndexValue(c.getInt(c.getColumnIndexOrThrow("rating")));
        // Unlike audio, there is no external-thumbnail fallback; thumbnail_uri is passed as read,
        // even when null or empty.
        item.setThumbnailWithHost(string(c, "thumbnail_uri"), host, port);
        item.setAspectRatio(c.getFloat(c.getColumnIndexOrThrow("rotation")));
    }
}
