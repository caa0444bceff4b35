/*
 * Base for Dropbox audio, picture and video items: it stores title, album, artist, file path, date
 * and folder, and turns the Dropbox path into a temporary streaming URL on request. getDisplayPath
 * calls refreshStreamLink, which drops an expired link. When a refresh is asked for and the
 * account is linked, it fetches a new link from the DropboxManager session if the cached one is
 * absent or expires within an hour. Several inherited queries return fixed values (empty duration,
 * id string and container id, source index 0, null thumbnail), and toJson and writeToParcel
 * serialize through those getters. Subclasses set the media type after calling a constructor here.
 */
package com.selteza.android.structure;

import android.database.Cursor;
import android.os.Parcel;
import android.os.ParcelUuid;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.splunk.mint.Mint;
import com.selteza.android.dlnaserver.HexDigest;
import com.selteza.android.dropbox.DropboxManager;
import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Structure representing one Dropbox 'Media' item.
 */
public abstract class MediaItemDropbox extends MediaItem {
    String album = null;
    String artist = null;
    String folder = null;
    String date = null;
    /**
     * Marked transient so Java serialization skips it; the link can always be fetched again from
     * the file path by refreshStreamLink.
     */
    private transient DropboxAPI.DropboxLink streamLink = null;

    public MediaItemDropbox(Cursor cursor)
    {
        setTitle(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
        album = cursor.getString(cursor.getColumnIndexOrThrow("album"));
        artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
        setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("file_path")));
        setThumbnailPath(cursor.getString(cursor.getColumnIndexOrThrow("thumbnail")));
        setUuid(ParcelUuid.fromString(cursor.getString(cursor.getColumnIndexOrThrow("uuid"))));
        setIndexValue(cursor.getInt(cursor.getColumnIndexOrThrow("rating")));
        // Each shown subclass overwrites this type with its own right after super(cursor).
        setMediaType(MediaType.UNKNOWN);
    }

    /**
     * Creates an item from a parcel, reading the string array written by writeToParcel.
     */
    public MediaItemDropbox(Parcel parcel) {
        // Slot layout follows writeToParcel: 0 title, 1 album, 2 artist, 3 duration, 4 file path,
        // 5 thumbnail, 6 id string, 7 container id, 8 source index, 9 uuid, 10 rating, 11 date.
        // Only slots 0, 1, 2, 4, 5, 9, 10 and 11 are read back.
        String[] values = new String[12];
        parcel.readStringArray(values);
        setTitle(values[0]);
        album = values[1];
        artist = values[2];
        setFilePath(values[4]);
        setThumbnailPath(values[5]);
        setUuid(ParcelUuid.fromString(values[9]));
        try {
            // Any parse failure of the rating text, including a null slot, leaves the rating at 0.
            setIndexValue(Integer.parseInt(values[10]));
        } catch (Exception e) {
            setIndexValue(0);
        }
        this.date = values[11];
    }

    /**
     * Creates an item from its parameters.
     */
    public MediaItemDropbox(String filePath, String title, String artist, String album, String date, String folder) {
        // Media type, uuid, thumbnail and rating are not set here; the subclass constructors set
        // the type afterwards.
        setFilePath(filePath);
        setTitle(title);
        this.artist=artist;
        this.album=album;
        this.folder = folder;
        this.date=date;
    }

    /**
     * Create an item from a persistent JSON representation.
     */
    public MediaItemDropbox(JSONObject json_obj) {
        // Thumbnail, duration, id string and uuid are not read. A JSONException partway keeps the
        // fields read so far and is only logged.
        try {
            if (json_obj.isNull("displayname")) setTitle(null);
            else setTitle(json_obj.getString("displayname"));
            if (json_obj.isNull("album")) album = null;
            else album = json_obj.getString("album");
            if (json_obj.isNull("artist")) artist = null;
            else artist = json_obj.getString("artist");
            if (json_obj.isNull("filepath")) setFilePath(null);
            else setFilePath(json_obj.getString("filepath"));
            // Pairs with toJson, which writes ratings of 0 or below as null; on reading, null
            // becomes 0, so a rating of -1 comes back from a round trip as 0.
            if(json_obj.isNull("ratings")) setIndexValue(0);
            else setIndexValue(json_obj.getInt("ratings"));
            if(json_obj.isNull("date")) date=null;
            else date = json_obj.getString("date");
        } catch (JSONException e) {
            Logger.logError("JSON Execption + ",e);
        }
    }

    /**
     * Refreshes the streaming link for the file if required.
     */
    private void refreshStreamLink(boolean refresh) {
        //Expire current link if past expire time
        if(streamLink != null && streamLink.expires.before(new Date())) {
            // Link has expired, need to refresh
            streamLink = null;
        }
        //Get new link only when linked to Dropbox and a refresh is requested
        if(DropboxManager.getInstance().isLinked() && refresh)
        {
            // Builds the instant one hour from now; a cached link is kept only if it outlives
            // this, so callers are not handed a URL due to expire within the hour.
            Calendar c = Calendar.getInstance();
            Date currentDate = new Date();
            c.setTime(currentDate);
            //Request a 1 hour expiry date
            c.add(Calendar.HOUR_OF_DAY, 1);
            Date requestExpire = c.getTime();
            // Example: a link expiring in 30 minutes falls before the one-hour mark and is
            // replaced, while one expiring in 3 hours is kept.
            if(streamLink == null || streamLink.expires.before(requestExpire)) {
                //Refresh link only if current one is going to expire soon.
                DropboxAPI<AndroidAuthSession> mApi = DropboxManager.getInstance().getSession();
                // With no session the cached link stays as it is, which may be null after the
                // expiry check above.
                if (mApi != null) {

                    // Any failure, not only DropboxException, leaves a breadcrumb and a log entry
                    // and keeps streamLink unchanged, so getDisplayPath may then return null.
                    try {
                        streamLink = mApi.media(super.getFilePath(), true);
                    } catch (DropboxException e) {
                        Mint.leaveBreadcrumb("Inside DropboxException catch block");
                        Logger.logError("Exception while getting streaming media link", e);
                    } catch (Throwable th) {
                        Mint.leaveBreadcrumb("Inside Throwable catch block");
                        Logger.logError("Exception while getting streaming media link", th);
                    }
                }
            }
        }

    }

    @Override
    public String getAlbum() {
        return album;
    }
    @Override
    public String getDisplayPath(boolean refresh)
    {
        Mint.leaveBreadcrumb("Inside getUsableFilePath");
        // With refresh false an unexpired cached link is still returned; null comes back when no
        // link exists, for example when nothing was fetched yet or the account is not linked.
        refreshStreamLink(refresh);
        if (streamLink != null) {
            return streamLink.url;
        } else {
            return null;
        }
    }
    @Override
    public void setAlbum(String album)
    {
        this.album = album;
    }
    @Override
    public void setFilePathWithHost(String path, String hostname, int port)
    {
        // Do not install the server host if not needed.
        setFilePath(path);
    }
    @Override
    public void setArtist(String artist)
    {
        this.artist = artist;
    }
    /**
     * Duration is not stored for Dropbox items; getDuration always returns an empty string.
     */
    @Override
    public void setDuration(String duration)
    {
    }
    @Override
    public String getArtist() {
        return artist;
    }

    @Override
    public String getDuration() {
        return "";
    }

    @Override
    public String notifyListeners() {
        return "";
    }

    @Override
    public String getContainerId() {
        return "";
    }

    @Override
    public int getSourceIndex()
    {
        return 0;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Override default
        JSONObject result = new JSONObject();
        // Provider and media type are saved as enum ordinals, so reordering either enum changes
        // how saved JSON is read.
        result.put("devicetype",getProvider().ordinal());
        result.put("mediatype",getMediaType().ordinal());
        if(getTitle()==null)result.put("displayname", JSONObject.NULL);
        else result.put("displayname", getTitle());
        if(getArtist()==null)result.put("artist", JSONObject.NULL);
        else result.put("artist", getArtist());
        if(getAlbum()==null)result.put("album", JSONObject.NULL);
        else result.put("album", getAlbum());
        // getDuration returns "" here, so duration is written as an empty string, not null.
        if(getDuration()==null)result.put("duration", JSONObject.NULL);
        else result.put("duration", getDuration());
        if(getFilePath()==null)result.put("filepath", JSONObject.NULL);
        else result.put("filepath", getFilePath());
        if(getThumbnail()==null)result.put("thumbnail", JSONObject.NULL);
        else result.put("thumbnail", getThumbnail());
        // The id string and container id getters return "" in this class, so both keys are written
        // as empty strings.
        if(notifyListeners()==null)result.put("idstring", JSONObject.NULL);
        else result.put("idstring", notifyListeners());
        if(getContainerId()==null)result.put("containerid", JSONObject.NULL);
        else result.put("containerid", getContainerId());
        // Ratings of 0 or below are written as null.
        if(getIndex()<=0) result.put("ratings",JSONObject.NULL);
        else result.put("ratings",getIndex());
        if(getDescription()==null) result.put("date",JSONObject.NULL);
        else result.put("date",getDescription());
        return result;
    }

    @Override
    public SourceType getProvider() {
        return SourceType.DROPBOX;
    }

    @Override
    public String getHash() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Derived from the file path alone, so two items with the same path produce the same hash.
        return HexDigest.sha1Hex(getFilePath());
    }

    @Override
    public String getDescription() {
        return date;
    }

    @Override
    public String getThumbnail() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Two ordinals precede the string array, so whoever reads the parcel must take this int
        // array before the strings.
        parcel.writeIntArray(
                new int[]{getProvider().ordinal(),getMediaType().ordinal()}
        );

        // The position of each value must match the slot indices the Parcel constructor reads;
        // adding or reordering entries means changing both.
        parcel.writeStringArray(new String[]{
                getTitle(),getAlbum(),getArtist(),getDuration(),getFilePath(),
                getThumbnail(),notifyListeners(),getContainerId(),""+getSourceIndex(),
                getParcelUuid().toString(),""+getIndex(),
                getDescription()
        });
    }

    /**
     * Only the argument constructor sets the folder; the other constructors leave it null.
     */
    public String getFolder()
    {
        return  folder;
    }
}
