/*
 * Turns the app's media items into jupnp DIDL items (MusicTrack, VideoItem or ImageItem), each
 * with one Res resource, an optional album-art URI and an optional dc:date. createItem first picks
 * a thumbnail URI from the item's source class. It then branches on media type and concrete class
 * to collect size, duration, title, artist, album and a content path. USB items have their local
 * paths turned into HTTP URLs by the DlnaHttpServer singleton; DLNA items keep their stored path,
 * and Dropbox, FB and Picasa items use getDisplayPath(true). createDlnaItem wraps the resulting
 * Item in the matching MediaItemDLNA subclass, and any combination no branch covers yields null.
 */
package com.selteza.android.structure;

import java.net.URI;
import java.net.URISyntaxException;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.dlnaserver.DlnaHttpServer;
import com.selteza.android.dlnaserver.MimeTypes;
import com.selteza.android.logging.Logger;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.support.model.item.VideoItem;
import org.jupnp.util.MimeType;

public class DlnaItemFactory {
    /**
     * Builds the DIDL item through createItem and wraps it in the MediaItemDLNA subclass for
     * usbItem's media type. Returns null when createItem returns null or when the type is not
     * AUDIO, VIDEO or PICTURE.
     */
    public static MediaItemDLNA createDlnaItem(MediaItemUSB usbItem, String id, String parentId) {
        MediaItemDLNA dlnaItem = null;
        Item item = createItem(usbItem, id, parentId);

        if (item != null) {
            // This switches on the same media type that createItem switched on, so each cast
            // matches the class createItem built: MusicTrack, a jupnp AudioItem, for AUDIO;
            // VideoItem for VIDEO; ImageItem for PICTURE.
            switch (usbItem.getMediaType()) {
                case AUDIO:
                    dlnaItem = new MediaItemDLNAAudio((AudioItem) item);
                    break;
                case VIDEO:
                    dlnaItem = new MediaItemDLNAVideo((VideoItem) item);
                    break;
                case PICTURE:
                    dlnaItem = new MediaItemDLNAImage((ImageItem) item);
                    break;
            }
        }

        return dlnaItem;
    }

    /**
     * The parameter is named audioItem but receives every media type. Returns null when the item
     * has no file path or title, when no media-type and class branch below matches, or when a USB
     * branch gets a null URL from buildUrl.
     */
    public static Item createItem(MediaItem audioItem, String id, String parentId) {
        Item item = null;

        // Both values must be non-null before anything else runs, so an untitled item makes no
        // thumbnail or server calls and comes back null.
        if ((audioItem.getFilePath() != null) && (audioItem.getTitle() != null)) {
            Long contentSize = 0L;
            String contentDuration = null;
            String contentTitle = null;
            String contentArtist = null;
            String contentAlbum = null;
            // Every audio and video Res gets this fixed bitrate of 128000; picture resources pass
            // null for bitrate instead.
            Long contentBitrate = 128000L;
            Res res = null;
            String contentPath = null;
            URI thumbnailURI = null;
            // The thumbnail is read once here for the non-video branches; the USB video branch
            // calls getThumbnail again itself.
            String thumbnailPath = audioItem.getThumbnail();
            Logger.logDebug("thumbnailPath: " + thumbnailPath);
            String createDate = null;

            // USB thumbnails are local files, so they must be served over HTTP by DlnaHttpServer.
            // DLNA, FB and Picasa items already hold a URL string that is used as-is. Items of any
            // other class, such as Dropbox, get no album art.
            if (audioItem instanceof MediaItemUSB) {
                if (audioItem.getMediaType() == MediaType.VIDEO) {
                    try {
                        // USB video uses getThumbnailUrl rather than buildUrl and calls it even
                        // when the thumbnail is null; only a non-null result becomes a URI.
                        String thumbUrl = DlnaHttpServer.getInstance().getThumbnailUrl(audioItem.getThumbnail());
                        Logger.logDebug("Video thumbnail url will be: " + thumbUrl);
                        if (thumbUrl != null) {
                            // A malformed URL throws URISyntaxException, which is swallowed below.
                            // thumbnailURI then stays null, and the item is still built, just
                            // without album art.
                            thumbnailURI = new URI(thumbUrl);
                        }
                    } catch (URISyntaxException e) {
                        // Do nothing.
                    }
                }
                else if (thumbnailPath != null) {
                    try {
                        // Reached only for non-video USB items, that is audio or pictures, that
                        // have a thumbnail path.
                        String thumbUrl = DlnaHttpServer.getInstance().buildUrl(thumbnailPath);
                        if (thumbUrl != null) {
                            thumbnailURI = new URI(thumbUrl);
                        }
                    } catch (URISyntaxException e) {
                        // Do nothing.
                    }
                }
            }
            else if ((audioItem instanceof MediaItemDLNA)
                || (audioItem instanceof MediaItemFB)
                || (audioItem instanceof MediaItemPicasa))
            {
                // These thumbnails are passed straight into the URI constructor.
                if (thumbnailPath != null) {
                    try {
                        // A string that does not parse as a URI is dropped silently, like in the
                        // USB branches.
                        thumbnailURI = new URI(thumbnailPath);
                    } catch (URISyntaxException e) {
                        // Do nothing.
                    }
                }
            }

            // Within each media type, concrete classes are tried in order. An item whose class
            // matches none, or whose type is none of the three cases, leaves item null.
            switch (audioItem.getMediaType()) {
                case AUDIO:
                    if (audioItem instanceof MediaItemUSBAudio) {
                        MediaItemUSBAudio contentAudioItem = (MediaItemUSBAudio)audioItem;
                        // The Res MIME type is derived from the file path by MimeTypes, even in
                        // the branches whose Res path comes from elsewhere.
                        final MimeType audioMimeType = MimeTypes.getMimeTypeInstance(contentAudioItem.getFilePath());
                        // Requires a non-null file size; every branch below unboxes getFileSize()
                        // the same way.
                        contentSize = contentAudioItem.getFileSize().longValue();
                        contentDuration = contentAudioItem.getDuration();
                        contentTitle = contentAudioItem.getTitle();
                        contentArtist = contentAudioItem.getArtist();
                        contentAlbum = contentAudioItem.getAlbum();
                        contentPath = audioItem.getFilePath();
                        // The local file path is swapped for the server's URL. If buildUrl returns
                        // null, no Res and no track are made, so the method returns null for this
                        // item.
                        contentPath = DlnaHttpServer.getInstance().buildUrl(contentPath);
                        if (contentPath != null) {
                            res = new Res(audioMimeType, contentSize, contentDuration, contentBitrate, contentPath);

                            // contentArtist fills both the creator slot and the artist slot of the
                            // track.
                            item = new MusicTrack(
                                    parentId,
                                    id,
                                    contentTitle,
                                    contentArtist,
                                    contentAlbum,
                                    contentArtist,
                                    res
                            );
                        }
                    }
                    else if (audioItem instanceof MediaItemDLNAAudio) {
                        // DLNA items came from another server, so their file path already
                        // addresses the content and goes into the Res unchanged, with no null
                        // check.
                        MediaItemDLNAAudio contentAudioItem = (MediaItemDLNAAudio)audioItem;
                        final MimeType audioMimeType = MimeTypes.getMimeTypeInstance(contentAudioItem.getFilePath());
                        contentSize = contentAudioItem.getFileSize().longValue();
                        contentDuration = contentAudioItem.getDuration();
                        contentTitle = contentAudioItem.getTitle();
                        contentArtist = contentAudioItem.getArtist();
                        contentAlbum = contentAudioItem.getAlbum();
                        contentPath = contentAudioItem.getFilePath();

                        res = new Res(audioMimeType, contentSize, contentDuration, contentBitrate, contentPath);

                        item = new MusicTrack(
                                parentId,
                                id,
                                contentTitle,
                                contentArtist,
                                contentAlbum,
                                contentArtist,
                                res
                        );
                    }
                    else if (audioItem instanceof MediaItemDropboxAudio) {
                        MediaItemDropboxAudio contentAudioItem = (MediaItemDropboxAudio)audioItem;
                        final MimeType audioMimeType = MimeTypes.getMimeTypeInstance(contentAudioItem.getFilePath());
                        contentSize = contentAudioItem.getFileSize().longValue();
                        contentDuration = contentAudioItem.getDuration();
                        contentTitle = contentAudioItem.getTitle();
                        contentArtist = contentAudioItem.getArtist();
                        contentAlbum = contentAudioItem.getAlbum();
                        // Dropbox uses its display path with makeUrl true as the resource address,
                        // while the MIME type above still comes from getFilePath.
                        contentPath = contentAudioItem.getDisplayPath(true);

                        res = new Res(audioMimeType, contentSize, contentDuration, contentBitrate, contentPath);

                        item = new MusicTrack(
                                parentId,
                                id,
                                contentTitle,
                                contentArtist,
                                contentAlbum,
                                contentArtist,
                                res
                        );
                    }
                    break;

                case VIDEO:
                    if (audioItem instanceof MediaItemUSBVideo) {
                        MediaItemUSBVideo contentVideoItem = (MediaItemUSBVideo)audioItem;
                        final MimeType videoMimeType = MimeTypes.getMimeTypeInstance(contentVideoItem.getFilePath());
                        contentSize = contentVideoItem.getFileSize().longValue();
                        contentDuration = contentVideoItem.getDuration();
                        // createDate is set only in the USB video and USB picture branches; it
                        // becomes the dc:date property at the end of the method.
                        createDate = contentVideoItem.getDateTaken();
                        // As for USB audio, a null URL from buildUrl leaves item null.
                        contentPath = DlnaHttpServer.getInstance().buildUrl(audioItem.getFilePath());
                        if (contentPath != null) {
                            res = new Res(videoMimeType, contentSize, contentDuration, contentBitrate, contentPath);

                            contentTitle = contentVideoItem.getTitle();
                            contentArtist = contentVideoItem.getArtist();
                            // For video, the artist goes into the single creator slot.
                            item = new VideoItem(
                                    parentId,
                                    id,
                                    contentTitle,
                                    contentArtist,
                                    res);
                        }
                    }
                    else if (audioItem instanceof MediaItemDLNAVideo) {
                        MediaItemDLNAVideo contentVideoItem = (MediaItemDLNAVideo)audioItem;
                        final MimeType videoMimeType = MimeTypes.getMimeTypeInstance(contentVideoItem.getFilePath());
                        contentSize = contentVideoItem.getFileSize().longValue();
                        contentDuration = contentVideoItem.getDuration();
                        contentPath = contentVideoItem.getFilePath();

                        res = new Res(videoMimeType, contentSize, contentDuration, contentBitrate, contentPath);

                        contentTitle = contentVideoItem.getTitle();
                        contentArtist = contentVideoItem.getArtist();
                        item = new VideoItem(
                                parentId,
                                id,
                                contentTitle,
                                contentArtist,
                                res);
                    }
                    else if (audioItem instanceof MediaItemDropboxVideo) {
                        MediaItemDropboxVideo contentVideoItem = (MediaItemDropboxVideo)audioItem;
                        final MimeType videoMimeType = MimeTypes.getMimeTypeInstance(contentVideoItem.getFilePath());
                        contentSize = contentVideoItem.getFileSize().longValue();
                        contentDuration = contentVideoItem.getDuration();
                        contentPath = contentVideoItem.getDisplayPath(true);

                        res = new Res(videoMimeType, contentSize, contentDuration, contentBitrate, contentPath);

                        contentTitle = contentVideoItem.getTitle();
                        contentArtist = contentVideoItem.getArtist();
                        item = new VideoItem(
                                parentId,
                                id,
                                contentTitle,
                                contentArtist,
                                res);
                    }
                    else if (audioItem instanceof MediaItemFBVideo) {
                        // FB video follows the Dropbox pattern; its album art, if any, came from
                        // the direct-URI thumbnail branch above.
                        MediaItemFBVideo contentVideoItem = (MediaItemFBVideo)audioItem;
                        final MimeType videoMimeType = MimeTypes.getMimeTypeInstance(contentVideoItem.getFilePath());
                        contentSize = contentVideoItem.getFileSize().longValue();
                        contentDuration = contentVideoItem.getDuration();
                        contentPath = contentVideoItem.getDisplayPath(true);

                        res = new Res(videoMimeType, contentSize, contentDuration, contentBitrate, contentPath);

                        contentTitle = contentVideoItem.getTitle();
                        contentArtist = contentVideoItem.getArtist();
                        item = new VideoItem(
                                parentId,
                                id,
                                contentTitle,
                                contentArtist,
                                res);
                    }
                    else if (audioItem instanceof MediaItemPicasaVideo) {
                        // Picasa video is handled the same way as FB video.
                        MediaItemPicasaVideo contentVideoItem = (MediaItemPicasaVideo)audioItem;
                        final MimeType videoMimeType = MimeTypes.getMimeTypeInstance(contentVideoItem.getFilePath());
                        contentSize = contentVideoItem.getFileSize().longValue();
                        contentDuration = contentVideoItem.getDuration();
                        contentPath = contentVideoItem.getDisplayPath(true);

                        res = new Res(videoMimeType, contentSize, contentDuration, contentBitrate, contentPath);

                        contentTitle = contentVideoItem.getTitle();
                        contentArtist = contentVideoItem.getArtist();
                        item = new VideoItem(
                                parentId,
                                id,
                                contentTitle,
                                contentArtist,
                                res);
                    }
                    break;

                // Pictures pass null as bitrate and null as creator, but they still pass whatever
                // getDuration returns.
                case PICTURE:
                    if (audioItem instanceof MediaItemUSBImage) {
                        MediaItemUSBImage pictureItem = (MediaItemUSBImage) audioItem;
                        Logger.logError("pictureItem is: " + pictureItem);
                        Logger.logError("Filepath is : " + pictureItem.getFilePath());
                        final MimeType photoMimeType = MimeTypes.getMimeTypeInstance(pictureItem.getFilePath());
                        contentSize = pictureItem.getFileSize().longValue();
                        contentDuration = pictureItem.getDuration();
                        createDate = pictureItem.getDateTaken();
                        // USB images need a served URL, like USB audio and video; a null URL
                        // leaves item null.
                        contentPath = DlnaHttpServer.getInstance().buildUrl(audioItem.getFilePath());
                        if (contentPath != null) {
                            res = new Res(photoMimeType, contentSize, contentDuration, null, contentPath);
                            contentTitle = pictureItem.getTitle();
                            item = new ImageItem(
                                    parentId,
                                    id,
                                    contentTitle,
                                    null,
                                    res);
                        }
                    }
                    else if (audioItem instanceof MediaItemDLNAImage) {
                        // DLNA images keep their remote file path unchanged, like DLNA audio and
                        // video.
                        MediaItemDLNAImage pictureItem = (MediaItemDLNAImage)audioItem;
                        final MimeType photoMimeType = MimeTypes.getMimeTypeInstance(pictureItem.getFilePath());
                        contentSize = pictureItem.getFileSize().longValue();
                        contentDuration = pictureItem.getDuration();
                        contentPath = pictureItem.getFilePath();

                        res = new Res(photoMimeType, contentSize, contentDuration, null, contentPath);

                        contentTitle = pictureItem.getTitle();
                        item = new ImageItem(
                                parentId,
                                id,
                                contentTitle,
                                null,
                                res);
                    }
                    else if (audioItem instanceof MediaItemDropboxImage) {
                        // Dropbox, FB and Picasa images all address their resource through
                        // getDisplayPath(true).
                        MediaItemDropboxImage pictureItem = (MediaItemDropboxImage)audioItem;
                        final MimeType photoMimeType = MimeTypes.getMimeTypeInstance(pictureItem.getFilePath());
                        contentSize = pictureItem.getFileSize().longValue();
                        contentDuration = pictureItem.getDuration();
                        contentPath = pictureItem.getDisplayPath(true);

                        res = new Res(photoMimeType, contentSize, contentDuration, null, contentPath);

                        contentTitle = pictureItem.getTitle();
                        item = new ImageItem(
                                parentId,
                                id,
                                contentTitle,
                                null,
                                res);
                    }
                    else if (audioItem instanceof MediaItemFBImage) {
                        MediaItemFBImage pictureItem = (MediaItemFBImage)audioItem;
                        final MimeType photoMimeType = MimeTypes.getMimeTypeInstance(pictureItem.getFilePath());
                        contentSize = pictureItem.getFileSize().longValue();
                        contentDuration = pictureItem.getDuration();
                        contentPath = pictureItem.getDisplayPath(true);

                        res = new Res(photoMimeType, contentSize, contentDuration, null, contentPath);

                        contentTitle = pictureItem.getTitle();
                        item = new ImageItem(
                                parentId,
                                id,
                                contentTitle,
                                null,
                                res);
                    }
                    else if (audioItem instanceof MediaItemPicasaImage) {
                        MediaItemPicasaImage pictureItem = (MediaItemPicasaImage)audioItem;
                        final MimeType photoMimeType = MimeTypes.getMimeTypeInstance(pictureItem.getFilePath());
                        contentSize = pictureItem.getFileSize().longValue();
                        contentDuration = pictureItem.getDuration();
                        contentPath = pictureItem.getDisplayPath(true);

                        res = new Res(photoMimeType, contentSize, contentDuration, null, contentPath);

                        contentTitle = pictureItem.getTitle();
                        item = new ImageItem(
                                parentId,
                                id,
                                contentTitle,
                                null,
                                res);
                    }
                    break;
            }

            Logger.logDebug("i: " + item);
            Logger.logDebug("thumbnailURI: " + thumbnailURI);
            // Album art is attached only when both an item and a parsed thumbnail exist, so a
            // thumbnail computed for an unmatched item is discarded.
            if ((item != null) && (thumbnailURI != null)) {
                Logger.logDebug("new ALBUM_ART_URI(" + thumbnailURI + ")");
                item.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(thumbnailURI));
            }

            // The date string is passed through as stored, with no parsing or format check.
            if ((item != null) && (createDate != null)) {
                item.addProperty(new DIDLObject.Property.DC.DATE(createDate));
            }
        }

        // The result is null in every case where no branch assigned item.
        return item;
    }
}
