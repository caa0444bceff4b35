/*
 * Pairs a MediaItem with a pending flag and a fresh random UUID, and makes the pair Parcelable so
 * it can travel between Android components. writeToParcel writes the flag as an int and the id as
 * a string, then lets the item write its own data. The Parcel constructor reads the same values in
 * the same order, then uses a leading pair of ints, source ordinal then media type ordinal, to
 * pick which MediaItem subclass reads the rest.
 */
package com.selteza.android.playback.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;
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

import java.util.UUID;

/** Represents an entry in a playlist, either already queued or still pending.
 */
public class PlaylistEntry implements Parcelable{

    /**
     * Android locates this static field by name when rebuilding entries from a Parcel.
     */
    public static final Parcelable.Creator<PlaylistEntry> CREATOR = new PlaylistEntryCreator();
    private MediaItem item;
    private boolean pending;
    private UUID id;

    public PlaylistEntry(MediaItem item, boolean pending) {
        super();
        // Each construction draws a new id, so two entries built for the same item, as Playlist
        // does on every getEntry call, have different ids.
        id = UUID.randomUUID();
        this.item = item;
        this.pending = pending;
    }

    public MediaItem getItem() {
        return item;
    }

    public boolean isPending() {
        return pending;
    }

    public UUID getId() {
        return id;
    }

    /* Satisfy the Parcelable interface */
    /** Make an entry instance from a Parcel object, so we can pass it between Activities, etc.
     * @param parcel the Parcel object to create the entry from
     */

    public PlaylistEntry(Parcel parcel) {
        super();
        // Reads must follow the write order in writeToParcel: flag, id string, then the item's
        // data.
        pending = (parcel.readInt() != 0);
        id = UUID.fromString(parcel.readString());
        item = null;
        // readIntArray fills this preallocated array, so the item's data must begin with exactly
        // two ints.
        int arr[] = new int[2];
        parcel.readIntArray(arr);
        // The ints index the enum constants by ordinal, so both enums must keep the same order on
        // the writing and reading side; for example {0, 1} selects the first SourceType and the
        // second MediaType, and a value past the end throws ArrayIndexOutOfBoundsException.
        SourceType source = SourceType.values()[arr[0]];
        MediaType type = MediaType.values()[arr[1]];

        // A combination with no case here, such as AUDIO from PICASA, leaves item null and the
        // item's data unread.
        switch (type) {
            case AUDIO:
               switch (source) {
                    case USB:
                        // Each subclass constructor continues reading from the parcel's current
                        // position, just after the two ints.
                        item = new MediaItemUSBAudio(parcel);
                        break;
                    case DLNA:
                        item = new MediaItemDLNAAudio(parcel);
                        break;
                    case DROPBOX:
                        item = new MediaItemDropboxAudio(parcel);
                    	break;
                    default:
                        break;
                }
                break;
            case VIDEO:
                switch (source) {
                    case USB:
                        item = new MediaItemUSBVideo(parcel);
                        break;
                    case DLNA:
                        item = new MediaItemDLNAVideo(parcel);
                        break;
                    case DROPBOX:
                        item = new MediaItemDropboxVideo(parcel);
                    	break;
                    case PICASA:
                    	item = new MediaItemPicasaVideo(parcel);
                    	break;
                    case FACEBOOK:
                    	item = new MediaItemFBVideo(parcel);
                    	break;
                    default:
                        break;
                }
                break;
            case PICTURE:
                switch (source) {
                    case USB:
                        item = new MediaItemUSBImage(parcel);
                        break;
                    case DLNA:
                        item = new MediaItemDLNAImage(parcel);
                        break;
                    case DROPBOX:
                        item = new MediaItemDropboxImage(parcel);
                    	break;
                    case PICASA:
                    	item = new MediaItemPicasaImage(parcel);
                    	break;
                    case FACEBOOK:
                    	item = new MediaItemFBImage(parcel);
                    	break;
                    default:
                        break;
                }
                break;
        }
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(pending ? 1 : 0);
        dest.writeString(id.toString());
        // item must be non-null here, and for the round trip its writeToParcel must begin with the
        // two-int source and type array that the constructor reads.
        item.writeToParcel(dest, 0);
    }

}
