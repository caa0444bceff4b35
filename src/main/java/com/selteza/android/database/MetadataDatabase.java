/*
 * Keeps per-file metadata for media items in one SQLite table, matched by file path, and loads
 * stored items back into a MediaObject in batches. Writers such as setPosition, setRange and
 * remove first probe for an existing row with a getter, insert a base row when none exists, then
 * update the one column they own. Each operation opens the database into the shared database field
 * and closes it before returning, so the field is only valid inside one call. Rows are split by
 * subset_table, the ordinal of the item's MediaType, and only loading and counting filter on the
 * subsetType given to the constructor.
 */
package com.selteza.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selteza.android.browse.MediaStoreHelper;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.playback.PlaybackManager;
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

import java.io.File;

public class MetadataDatabase extends SQLiteOpenHelper implements MediaOperations
{

    /**
     * Version 3 matches the schema that onCreate builds; onUpgrade handles only the exact pairs 1
     * to 2, 1 to 3 and 2 to 3, so raising this needs new branches there.
     */
    private static final int    DATABASE_VERSION = 3;
    private static final String DATABASE_NAME    = "metadata.db";
    private String tableName       = "metadata";
    /**
     * Table name used by the version 1 schema; renameTable moves it to tableName during upgrades
     * from version 1.
     */
    private String oldTableName = "ratings";

    /**
     * Media type whose ordinal filters countItems and startPlayback; the per-file getters and
     * updaters ignore it and match on file path alone.
     */
    private MediaType subsetType = null;

    /**
     * Shared handle that each database method reassigns and closes at its end; countItems relies
     * on startPlayback having opened it first.
     */
    private SQLiteDatabase database;

    private static final String COLUMN_ID = "_id";

    /**
     * Column list for the batch query in startPlayback. It omits view_count and the GPS columns,
     * and exposes duration under the alias formatted_duration, so the cursor handed to the
     * MediaItem constructors carries that name instead of duration.
     */
    private final String columns = COLUMN_ID +
                                       ", display_name" +
                                       ", device_type" +
                                       ", album" +
                                       ", artist" +
                                       ", duration as formatted_duration" +
                                       ", file_path" +
                                       ", thumbnail" +
                                       ", identifier_string" +
                                       ", container_id" +
                                       ", playlist_id" +
                                       ", uuid" +
                                       ", rating" +
                                       ", subset_table";


    public MetadataDatabase(Context context, MediaType subsetType)
    {
        // migrateDatabaseFile is static because it runs as a super() argument, before the instance
        // exists; it runs on every construction and does nothing when the old file is absent.
        super(context, migrateDatabaseFile(context, DATABASE_VERSION), null, DATABASE_VERSION);

        this.subsetType = subsetType;
    }


    /**
     *
     * Counts the stored rows that belong to this helper's media type.
     *
     */
    private int countItems()
    {
        String totalString = null;
        int total = 0;

        Cursor cursor = null;

        try
        {
            // Reads through the database field without opening it, so the caller must open it
            // first; the count covers every row of the subset, whatever its rating.
            cursor = database.rawQuery(
                    "select count(*) as total_size from " + tableName + " where subset_table=?", new String[]{""+subsetType.ordinal()});

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                    totalString = cursor.getString(cursor.getColumnIndexOrThrow("total_size"));
            }

            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
            Logger.logError("Exception " + e);
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }

        try
        {
            // A failed query leaves totalString null, so parseInt throws; that exception is
            // swallowed and the method returns 0.
            total = Integer.parseInt(totalString);
        } catch (Exception e) {}

        return total;
    }


    /*
    file name changing during upgrade:
     */
    private static String migrateDatabaseFile(Context context, int version)
    {
        String videoDbName = "videonratings.db";


        // Moves a database stored under the old file name, and then its journal, to DATABASE_NAME
        // in the same directory, so the helper opens the existing data; the boolean from renameTo
        // is not checked.
        File db = context.getDatabasePath(videoDbName);
        if (db != null && db.exists()) {
            db.renameTo(new File(db.getParent() + File.separator + DATABASE_NAME));

        }

        File dbJournal = context.getDatabasePath(videoDbName+"-journal");
        if (dbJournal != null && dbJournal.exists()) {
            dbJournal.renameTo(new File(db.getParent() + File.separator + DATABASE_NAME+"-journal"));
        }

        return DATABASE_NAME;
    }

    /**
     * Builds the full version 3 schema at once, including view_count and the GPS columns that
     * addNewColumns adds to upgraded version 1 tables, so the two must stay in step.
     */
    private void createMetadataTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE "+ tableName +
                           " (_id" +                         " INTEGER PRIMARY KEY AUTOINCREMENT" +
                           ", display_name" +                " TEXT NOT NULL" +
                           ", device_type" +                 " INTEGER" +
                           ", album" +                       " TEXT" +
                           ", artist" +                      " TEXT" +
                           ", duration" +                    " TEXT" +
                           ", file_path" +                   " TEXT" +
                           ", thumbnail" +                   " TEXT" +
                           ", identifier_string" +           " TEXT" +
                           ", container_id" +                " TEXT" +
                           ", playlist_id" +                 " INTEGER" +
                           ", uuid" +                        " TEXT" +
                           ", rating" +                      " INTEGER" +
                           ", subset_table" +                " INTEGER" +
                           ", view_count" +                  " INTEGER" +
                           ", gps_lat" +                     " DOUBLE" +
                           ",gps_lon" +                      " DOUBLE" +
                           ")"
        );
    }

    private void createInstalledAppsTable(SQLiteDatabase db) {
        // The local name shadows the tableName field, so this creates installed_apps with a single
        // TEXT column of the same name.
        String tableName = "installed_apps";
        db.execSQL(String.format("CREATE TABLE %s (%s TEXT)", tableName, tableName));
    }

    private boolean isLoadable(MediaObject object)
    {
        // startPlayback checks this before each batch, so clearing both flags on the MediaObject
        // stops loading once the current batch is done.
        return object.isReady2() || object.isChecked();
    }


    private void updateLocation(MediaItem item, double lat, double lon)
    {
        // Updates every row whose file_path matches, across all subsets; when no row matches
        // nothing changes, which is why setRange inserts a row first.
        database = getWritableDatabase();

        String whereClause = "file_path=?";
        String[] whereArgs = new String[] { item.getFilePath() };

        ContentValues values = new ContentValues();
        values.put("gps_lat", lat);
        values.put("gps_lon", lon);

        database.update(tableName, values, whereClause, whereArgs);

        database.close();
    }

    private void updateRating(MediaItem item, int rating)
    {

        // Same file_path match as updateLocation, writing only the rating column.
        database = getWritableDatabase();

        String whereClause = "file_path=?";
        String[] whereArgs = new String[] { item.getFilePath() };

        ContentValues values = new ContentValues();
        values.put("rating", rating);

        database.update(tableName, values, whereClause, whereArgs);

        database.close();
    }


    private void renameTable(SQLiteDatabase db) {
        // Renames the version 1 table so its rows are kept; it must run before addNewColumns,
        // which alters the table under its new name.
        db.execSQL(String.format("ALTER TABLE %s RENAME TO %s",oldTableName,tableName));
    }

    private void updateViewCount(MediaItem item, int count)
    {
        database = getWritableDatabase();

        String whereClause = "file_path=?";
        String[] whereArgs = new String[] { item.getFilePath() };

        ContentValues values = new ContentValues();
        values.put("view_count", count);

        database.update(tableName, values, whereClause, whereArgs);

        database.close();
    }

    private void addNewColumns(SQLiteDatabase db) {
        // Existing rows get null in these columns; their types match those declared in
        // createMetadataTable.
        db.execSQL(String.format("ALTER TABLE %s ADD %s INTEGER",tableName,"view_count"));
        db.execSQL(String.format("ALTER TABLE %s ADD %s DOUBLE",tableName,"gps_lat"));
        db.execSQL(String.format("ALTER TABLE %s ADD %s DOUBLE",tableName,"gps_lon"));
    }

    private void insertItem(MediaItem item)
    {

        // Writes only the descriptive columns: rating, view_count and the GPS columns stay null
        // until the caller's follow-up update sets the one it owns. subset_table comes from the
        // item's own media type, not from subsetType.
        database = getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("display_name", item.getTitle());
        // device_type and subset_table store enum ordinals, so reordering the SourceType or
        // MediaType constants would remap rows already stored.
        values.put("device_type", item.getProvider().ordinal());
        values.put("album", item.getAlbum());
        values.put("artist", item.getArtist());
        values.put("duration", item.getDuration());
        values.put("file_path", item.getFilePath());
        values.put("thumbnail", item.getThumbnail());
        values.put("identifier_string", item.notifyListeners());
        values.put("container_id", item.getContainerId());
        values.put("playlist_id", item.getSourceIndex());
        values.put("uuid", item.getParcelUuid().toString());
        values.put("subset_table", item.getMediaType().ordinal());

        database.insert(tableName, null, values);

        database.close();

    }

    @Override
    public void startPlayback(int start,
                              MediaObject mediaObject,
                              Context context,
                              PlaybackManager.PlaybackController playbackQueue,
                              MediaStoreHelper helper)
    {

        // Opened here because countItems below reads the same field; it stays open for the whole
        // loop and is closed at the end.
        database = getReadableDatabase();

        // SQLite reads "limit ?,?" as offset, then row count. limit stays at 10 and offset grows
        // by it: with 25 matching rows the queries return rows 0 to 9, 10 to 19, then 20 to 24,
        // and that batch of 5 ends the loop. With exactly 20 rows, a third query returns nothing
        // and ends it.
        int batchSize = 10;
        long offset = 0;
        long limit = batchSize + offset;
        boolean complete = false;

        Cursor cursor = null;

        MediaItem item = null;
        Intent notification = new Intent("Media_object_updated");
        notification.putExtra("ID", mediaObject.getParcelUuid());

        // Counts every row of the subset, ignoring the rating filter; the total is reported only
        // after loading stops.
        int total = countItems();

        while (!complete && isLoadable(mediaObject))
        {
            try
            {

                // rating>=start keeps rows rated at least start, and a null rating never satisfies
                // the comparison; ordering by display_name lets consecutive offsets step through
                // the titles alphabetically.
                String query = "select " + columns +
                                       " from " + tableName +
                                       " where rating>=?"+
                                       " and subset_table=?" +
                                       " order by display_name asc limit ?,?";


                cursor = database.rawQuery(query, new String[] {
                        "" + start,
                        "" + subsetType.ordinal(),
                        "" + offset,
                        "" + limit
                });

                if (cursor != null)
                {
                    int rows = cursor.getCount();
                    if (cursor.moveToFirst())
                    {
                        do
                        {
                            // device_type holds the SourceType ordinal written by insertItem and
                            // is mapped back here by position in values().
                            int ordinal = cursor.getInt(cursor.getColumnIndexOrThrow("device_type"));
                            SourceType deviceType = SourceType.values()[ordinal];
                            item = null;

                            // The subset decides where each built item goes: pictures go to
                            // BrowsingManager and set selectable, videos go to the playback queue
                            // and set playable, and audio goes to BrowsingManager and sets
                            // favorite.
                            switch (subsetType)
                            {
                                case PICTURE:
                                    switch (deviceType)
                                    {
                                        case DLNA:
                                            item = new MediaItemDLNAImage(cursor);
                                            break;
                                        case USB:
                                            item = new MediaItemUSBImage(cursor, false);
                                            break;
                                        case PICASA:
                                            item = new MediaItemPicasaImage(cursor);
                                            break;
                                        case FACEBOOK:
                                            item = new MediaItemFBImage(cursor);
                                            break;
                                        case DROPBOX:
                                            item = new MediaItemDropboxImage(cursor);
                                            break;
                                    }

                                    item.loadThumbnail();
                                    BrowsingManager.enqueue(mediaObject.getParcelUuid(), item);
                                    mediaObject.selectable = true;

                                    break;
                                case VIDEO:

                                    switch (deviceType)
                                    {
                                        case DLNA:
                                            item = new MediaItemDLNAVideo(cursor);
                                            break;
                                        case USB:
                                            item = new MediaItemUSBVideo(cursor, false);
                                            break;
                                        case PICASA:
                                            item = new MediaItemPicasaVideo(cursor);
                                            break;
                                        case FACEBOOK:
                                            item = new MediaItemFBVideo(cursor);
                                            break;
                                        case DROPBOX:
                                            item = new MediaItemDropboxVideo(cursor);
                                            break;
                                    }

                                    item.loadThumbnail();
                                    playbackQueue.enqueue(item, mediaObject.getParcelUuid());
                                    mediaObject.playable = true;
                                    break;

                                case AUDIO:
                                    switch (deviceType)
                                    {
                                        case DLNA:
                                            item = new MediaItemDLNAAudio(cursor);
                                            break;
                                        case USB:
                                            item = new MediaItemUSBAudio(cursor, false);
                                            // For USB audio whose stored thumbnail path no longer
                                            // exists on disk, the path is replaced with what
                                            // helper.getAlbumIdForTrack returns for the track's
                                            // file path; a null thumbnail is left unchanged.
                                            String thumbnail = ((MediaItemUSBAudio)item).getThumbnail();
                                            if (thumbnail != null)
                                            {
                                                File thumbFile = new File(thumbnail);
                                                if (!thumbFile.exists())
                                                {
                                                    ((MediaItemUSBAudio) item).setThumbnailPath(helper.getAlbumIdForTrack(item.getFilePath(), context.getContentResolver()));
                                                }
                                            }
                                            break;
                                        case DROPBOX:
                                            item = new MediaItemDropboxAudio(cursor);
                                            break;
                                        default:
                                            break;
                                    }
                                    BrowsingManager.enqueue(mediaObject.getParcelUuid(), item);
                                    mediaObject.favorite = true;
                                    break;
                            }

                            // Only non-null items are added to the MediaObject's sub-item list.
                            if (item != null) {
                                mediaObject.getSubItems().add(item);
                            }

                            cursor.moveToNext();
                        } while (!cursor.isAfterLast());
                    }

                    // A batch shorter than limit means the result set is exhausted; a full batch
                    // moves the offset forward by one batch.
                    if (rows < limit) {
                        complete = true;
                    } else {
                        offset += limit;
                    }
                }
            } catch (Exception e) {
                // Any exception, including one thrown while building an item, is logged and ends
                // loading; items already added stay on the MediaObject.
                Logger.logError("Exception " + e);
                complete = true;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();

                }
            }

            // Sent once per batch, after both successful and failed queries, carrying the
            // MediaObject's UUID under the ID extra.
            context.sendBroadcast(notification);

        }

        // mediaObject must also implement PlayerController, or this cast throws; showError
        // receives the subset's total row count once loading stops.
        PlayerController playerController = (PlayerController) mediaObject;
        playerController.showError("VIDEONCOLLECTION", total);

        database.close();
    }


    /**
     * Records one view of the item. getViewCount returns -1 when no row exists, so a new row is
     * inserted and given a view_count of 1; otherwise the stored count is incremented, for example
     * from 4 to 5. A failed query also returns -1 and takes the insert path.
     */
    @Override
    public void remove(MediaItem item) throws MediaOperationException
    {
        try
        {
            //update, or if it's a brand new one, add
            int viewcount = getViewCount(item);
            if (viewcount == -1)
            {
                insertItem(item);      //make a new row by inserting the object
                int increment = 1;
                updateViewCount(item, increment);
            } else
            {
                viewcount++;
                updateViewCount(item, viewcount);
            }
        } catch (SQLException e) {
            // An SQLException from the insert or the update is wrapped, so callers see only
            // MediaOperationException.
            throw new MediaOperationException(e);
        }
    }

    /**
     * Stores coordinates by file path. getLocation returns null both when no row exists and when
     * its query fails, and either case inserts a base row before the update.
     */
    @Override
    public void setRange(MediaItem item, double lat, double lon) throws MediaOperationException
    {
        try
        {
            if (getLocation(item) == null)
            {
                insertItem(item);
                updateLocation(item, lat, lon);
            }
            else
            {
                updateLocation(item, lat, lon);
            }
        }
        catch (SQLException e)
        {
            throw new MediaOperationException(e);
        }
    }

    /**
     * Writes the rating column; when getStartPosition returns -1, a base row is inserted first and
     * the update then sets the rating on it.
     */
    @Override
    public void setPosition(MediaItem item, int intendedPosition) throws MediaOperationException
    {
        try
        {
            if (getStartPosition(item) == -1)
            {
                insertItem(item);      //make a new row by inserting the object
                updateRating(item, intendedPosition);
            } else
            {
                updateRating(item, intendedPosition);
            }
        } catch (SQLException e)
        {
            throw new MediaOperationException(e);
        }

    }

    /**
     * Returns the rating column of the first row whose file_path matches, or -1 when there is none
     * or the query throws; a failure while opening the database escapes the inner handler and is
     * rethrown as MediaOperationException.
     */
    @Override
    public int getStartPosition(MediaItem item) throws MediaOperationException
    {
        try
        {
            int cursorValue = -1;

            database = getReadableDatabase();

            Cursor cursor = null;

            try
            {
                // The column we want where the value matches selectArgs should be first element
                String[] columns = {"rating"};

                String selection = "file_path=?";
                String[] selectArgs = {item.getFilePath()};

                cursor = database.query(tableName, columns, selection, selectArgs, null, null, null);

                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                        cursorValue = cursor.getInt(cursor.getColumnIndexOrThrow("rating"));
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                return cursorValue;

            }
            catch (Exception e)
            {
                Logger.logError("Exception " + e);
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return -1;
            }
            finally
            {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                // This finally block closes the database on every path after it was opened,
                // including after the returns above.
                database.close();
            }
        }
        catch (SQLException e)
        {
            throw new MediaOperationException(e);
        }

    }


    /**
     * Same pattern as getStartPosition but reads view_count; remove treats -1 as no row, and -1 is
     * also returned when the query fails.
     */
    public int getViewCount(MediaItem item) throws MediaOperationException
    {

        try
        {

            int cursorValue = -1;

            database = getReadableDatabase();

            Cursor cursor = null;

            try
            {
                // The column we want where the value matches selectArgs should be first element
                String[] columns = {"view_count"};

                String selection = "file_path=?";
                String[] selectArgs = {item.getFilePath()};

                cursor = database.query(tableName, columns, selection, selectArgs, null, null, null);

                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        cursorValue = cursor.getInt(cursor.getColumnIndexOrThrow("view_count"));
                    }

                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                return cursorValue;

            }
            catch (Exception e)
            {
                Logger.logError("Exception " + e);
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return -1;
            }
            finally
            {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                database.close();
            }
        }
        catch (SQLException e)
        {
            throw new MediaOperationException(e);
        }

    }

    /**
     * Returns {latitude, longitude} from the first matching row, or null when no row matches or
     * the query throws; the early return still runs the finally block, which closes the cursor and
     * the database.
     */
    public double[] getLocation(MediaItem item) throws MediaOperationException
    {
        try
        {
            database = getReadableDatabase();

            Cursor cursor = null;

            try
            {
                // The columns we want where the value matches selectArgs should be first element
                String[] columns = {"gps_lat", "gps_lon"};

                String selection = "file_path=?";
                String[] selectArgs = {item.getFilePath()};

                cursor = database.query(tableName, columns, selection, selectArgs, null, null, null);

                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        double lat =  cursor.getDouble(cursor.getColumnIndexOrThrow("gps_lat"));
                        double lon = cursor.getDouble(cursor.getColumnIndexOrThrow("gps_lon"));
                        return new double[] {lat, lon};
                    }
                }

                if (cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                }

                return null;

            }
            catch (Exception e)
            {
                Logger.logError("Exception " + e);
                if (cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                }
                return null;
            }
            finally
            {
                if (cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                }

                database.close();
            }
        }
        catch (SQLException e)
        {
            throw new MediaOperationException(e);
        }
    }

    /**
     * Runs only when no database file exists yet and builds the current schema directly, so
     * onUpgrade is never applied to it.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createMetadataTable(db);
        createInstalledAppsTable(db);
    }

    /**
     * newVersion is always DATABASE_VERSION, 3, so only the 1 to 3 and 2 to 3 branches can run,
     * and any other pair leaves the schema unchanged. From version 1 the ratings table is renamed,
     * gains view_count and the GPS columns, and installed_apps is created; from version 2 only
     * installed_apps is added.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 && newVersion == 2) {
            String message = "Upgrading database from version " + oldVersion +" to version " + newVersion + ".";
            Logger.logInfo(message);
            Logger.logInfo("This renames the table and adds three new fields,");
            Logger.logInfo("views, gps_lat, gps_lon");

            renameTable(db);
            addNewColumns(db);
        }
        if (oldVersion == 1 && newVersion == 3) {
            String message = "Upgrading database from version " + oldVersion +" to version " + newVersion + ".";
            Logger.logInfo(message);
            Logger.logInfo("This renames the table and adds three new fields,");
            Logger.logInfo("views, gps_lat, gps_lon");
            Logger.logInfo("This also adds a new table for holding installed app names.");

            renameTable(db);
            addNewColumns(db);
            createInstalledAppsTable(db);
        }
        if (oldVersion == 2 && newVersion == 3) {
            String message = "Upgrading database from version " + oldVersion +" to version " + newVersion + ".";
            Logger.logInfo(message);
            Logger.logInfo("This adds a new table for holding installed app names.");

            createInstalledAppsTable(db);
        }
    }
}
