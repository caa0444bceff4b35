/*
 * Rebuilds MediaItem objects from a Parcel by reading a two-int header and choosing a concrete
 * subclass from the source and media type. createFromParcel and newArray are the
 * Parcelable.Creator entry points, and they delegate to readItem and newItemArray. The subclass
 * constructor reads the rest of the parcel.
 */
package com.selteza.android.structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;

final class MediaItemCreator implements Parcelable.Creator<MediaItem> {

    public MediaItem readItem(Parcel data) {

        // The header holds the SourceType ordinal at index 0 and the MediaType ordinal at index 1.
        // These must match the enum order used when the item was written. An ordinal outside
        // either enum throws ArrayIndexOutOfBoundsException.
        int[] cataloguds = new int[2];
        data.readIntArray(cataloguds);
        SourceType type = SourceType.values()[cataloguds[0]];
        MediaType media = MediaType.values()[cataloguds[1]];

        // Case blocks have no break, so an unmatched source drops into the next media type. For
        // example, AUDIO with FACEBOOK skips all three audio cases and returns a MediaItemFBVideo.
        switch(media) {
            case AUDIO: {
                switch (type) {
                    case USB: {
                        return new MediaItemUSBAudio(data);
                    }
                    case DLNA: {
                        return new MediaItemDLNAAudio(data);
                    }
                    case DROPBOX: {
                        return new MediaItemDropboxAudio(data);
                    }
                }
                // falls through to the video sources
            }
            case VIDEO: {
                switch (type) {
                    case USB: {
                        return new MediaItemUSBVideo(data);
                    }
                    case DLNA: {
                        return new MediaItemDLNAVideo(data);
                    }
                    case DROPBOX: {
                        return new MediaItemDropboxVideo(data);
                    }
                    case FACEBOOK: {
                        return new MediaItemFBVideo(data);
                    }
                    case PICASA: {
                        return new MediaItemPicasaVideo(data);
                    }
                }
                // falls through to the picture sources
            }
            case PICTURE: {
                switch (type) {
                    case USB: {
                        return new MediaItemUSBImage(data);
                    }
                    case DLNA: {
                        return new MediaItemDLNAImage(data);
                    }
                    case DROPBOX: {
                        return new MediaItemDropboxImage(data);
                    }
                    case FACEBOOK: {
                        return new MediaItemFBImage(data);
                    }
                    case PICASA: {
                        return new MediaItemPicasaImage(data);
                    }
                }
                // Reached when no picture case matches the source, including sources that fell
                // through from AUDIO or VIDEO.
                return null;
            }
        }
        // Reached only for media types other than AUDIO, VIDEO and PICTURE.
        return null;
    }

    /**
     * The array's slots all start as null.
     */
    public MediaItem[] newItemArray(int size) {
        return new MediaItem[size];
    }

    @Override
    public MediaItem createFromParcel(Parcel source) {
        return readItem(source);
    }

    @Override
    public MediaItem[] newArray(int size) {
        return newItemArray(size);
    }
}
