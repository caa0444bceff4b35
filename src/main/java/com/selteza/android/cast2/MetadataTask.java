/*
 * Builds one JSON message describing a media item and sends it through the channel, on the thread
 * that CastChannel.sendMetadata starts. The command sets the message name. The item's media type
 * sets both the "media_type" value and the extra fields: picture size for images, bitrate and MIME
 * type otherwise. File and thumbnail URIs pass through CastChannel.resolveUri, so local paths
 * become DLNA server URLs. JSON and state errors are printed, and the message is then not sent.
 */
package com.selteza.android.cast2;

import android.graphics.BitmapFactory;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.constants.MediaConstants.SourceType;
import com.selteza.android.dlnaserver.MimeTypes;
import com.selteza.android.helpers.BitmapLoader;
import com.selteza.android.helpers.ImageScaler;
import com.selteza.android.imagecache.ImageCacheManager;
import com.selteza.android.logging.Logger;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaItemDropbox;

import org.json.JSONException;
import org.json.JSONObject;

class MetadataTask implements Runnable {
    final CastChannel channel;
    final CastChannel.MetadataCommand command;
    final MediaItem mediaItem;

    MetadataTask(CastChannel channel, CastChannel.MetadataCommand command, MediaItem mediaItem) {
        this.channel = channel;
        this.command = command;
        this.mediaItem = mediaItem;
    }

    @Override
    public void run() {
        try {
            JSONObject metadata = new JSONObject();
            String commandName;
            // An unknown command or media type throws IllegalArgumentException, which is not
            // caught here, so the thread ends without sending anything.
            switch (this.command)
            {
                case PLAY:
                    commandName = "media_type";
                    break;
                case ROTATE:
                    commandName = "rotate_media";
                    break;
                case SUBTITLE:
                    commandName = "set_subtitle";
                    break;
                default:
                    throw new IllegalArgumentException("Unknown SEND_METADATA_COMMAND.");
            }

            metadata.put("command", commandName);

            switch (this.mediaItem.getMediaType())
            {
                case AUDIO:
                    metadata.put("media_type", "audio");
                    break;
                case PICTURE:
                    metadata.put("media_type", "image");
                    break;
                case VIDEO:
                    metadata.put("media_type", "video");
                    break;
                default:
                    throw new IllegalArgumentException("Invalid media type.");
            }

            metadata.put("album", this.mediaItem.getAlbum());
            metadata.put("artist", this.mediaItem.getArtist());
            // The receiver's "date" field carries the item's description.
            metadata.put("date", this.mediaItem.getDescription());

            metadata.put("thumbnail_uri", channel.resolveUri(this.mediaItem.getThumbnail(),
                    this.mediaItem.getMediaType(),
                    true));
            metadata.put("title", this.mediaItem.getTitle());

            metadata.put("orientation", this.mediaItem.getRotation());

            // Dropbox items send their display path instead of the file path; all other items send
            // the file path.
            if (this.mediaItem instanceof MediaItemDropbox) {
                String tempLink = this.mediaItem.getDisplayPath(true);
                metadata.put("uri", channel.resolveUri(tempLink, this.mediaItem.getMediaType(), false));
            } else {
                metadata.put("uri", channel.resolveUri(this.mediaItem.getFilePath(), this.mediaItem.getMediaType(), false));
                Logger.logDebug("Sending MediaType message: " + metadata);
            }

            // Image bounds are read from the file path and provider, including for Dropbox items.
            if (MediaType.PICTURE == this.mediaItem.getMediaType())
            {
                BitmapFactory.Options options = BitmapLoader.readImageBounds(this.mediaItem.getFilePath(),
                        this.mediaItem.getProvider());
                int width;
                int height;

                // Non-USB sources report the image's own size. USB sources report the size after
                // fitting into 1280 by 720, the same box that resolveUri puts in the URL query.
                if (SourceType.USB != this.mediaItem.getProvider() &&
                        SourceType.USB_BROWSE != this.mediaItem.getProvider())
                {
                    width = options.outWidth;
                    height = options.outHeight;
                }
                else
                {
                    ImageScaler scaler = new ImageScaler.Builder()
                            .setWidth(options.outWidth)
                            .setHeight(options.outHeight)
                            .setTargetWidth(1280)
                            .setTargetHeight(720)
                            .setScaleType(ImageCacheManager.ScaleType.FIT)
                            .build();
                    ImageScaler.ScaledSize imgSize = scaler.build();

                    width = imgSize.width;
                    height = imgSize.height;
                }

                metadata.put("width", width);
                metadata.put("height", height);
            }
            else {
                metadata.put("bitrate", this.mediaItem.getBitrate());
                // The "extension" key holds the MIME type looked up from the file path, not the
                // bare extension.
                metadata.put("extension", MimeTypes.getMimeType(this.mediaItem.getFilePath()));
            }

            this.channel.sendMessage(metadata.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        }
    }
}
