/*
 * Turns a USB media item into a jUPnP DIDL Item and wraps it in the matching MediaItemDLNA
 * subclass. Both the resource URL and the thumbnail URL come from DlnaHttpServer.buildUrl applied
 * to local paths. Both methods switch on getMediaType and cast the item, so its runtime class must
 * match its type: AUDIO to MediaItemUSBAudio, VIDEO to MediaItemUSBVideo, PICTURE to
 * MediaItemUSBImage. Any other type yields null.
 */
package com.selteza.android.structure;

import com.selteza.android.dlnaserver.DlnaHttpServer;
import com.selteza.android.dlnaserver.MimeTypes;

import java.net.URI;
import java.net.URISyntaxException;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.support.model.item.VideoItem;
import org.jupnp.util.MimeType;

/**
 * Converts USB media items into Cling DIDL items. Their resources and thumbnails point at URLs
 * served by DlnaHttpServer.
 */
public class MediaItemUSB2DIDLObjectUtility
{
    /**
     * Builds the DIDL item first, then picks the wrapper with the same type switch. For example, a
     * PICTURE item becomes an ImageItem wrapped in MediaItemDLNAImage. It returns null for
     * unhandled types.
     */
    public static MediaItemDLNA getMediaItemDLNAForMediaItemUSB(MediaItemUSB usbMediaItem, String parentID, String MediaItemDLNAID)
    {
        Item remappedMediaItem = getDIDLObjectForMediaItemUSB(usbMediaItem, parentID, MediaItemDLNAID);
        
        MediaItemDLNA actualItem = null;

        switch (usbMediaItem.getMediaType())
        {
            case AUDIO:
                actualItem = new MediaItemDLNAAudio((AudioItem)remappedMediaItem);
                break;

            case VIDEO:
                actualItem = new MediaItemDLNAVideo((VideoItem)remappedMediaItem);
                break;
            
            case PICTURE:
                actualItem = new MediaItemDLNAImage((org.jupnp.support.model.item.ImageItem)remappedMediaItem);
                 break;

            default:
                break;
        }
        
        return actualItem;   
    }
    
    /**
     * parentID and MediaItemDLNAID become the DIDL parent and object IDs as given, and the title,
     * artist and album come straight from the USB item.
     */
    public static Item getDIDLObjectForMediaItemUSB(MediaItemUSB usbMediaItem, String parentID, String MediaItemDLNAID)
    {
        Item didlObject = null;
        
        Res remappedResource = null;
        
        String author = null;
        
        URI thumbnailURI =  null;
        
        // When there is no thumbnail path, buildUrl returns null or the URL fails to parse, the
        // thumbnail is simply dropped and conversion carries on without album art.
        String usbThumbNailPath = usbMediaItem.getThumbnail();
        if(usbThumbNailPath != null)
        {
            try
            {
                DlnaHttpServer instance = DlnaHttpServer.getInstance();
                String thumbnailLink = instance.buildUrl(usbThumbNailPath); 
                if(thumbnailLink != null)
                {
                    thumbnailURI = new URI(thumbnailLink);
                }
            }
            catch(URISyntaxException e)
            {   
            }
        }
        
        switch (usbMediaItem.getMediaType())
        {
            case AUDIO:
                
                MediaItemUSBAudio audioItem = (MediaItemUSBAudio)usbMediaItem;
                    
                MimeType mimeType =  MimeTypes.getMimeTypeInstance(audioItem.getFilePath());
                // The bitrate is a fixed 128000 for both audio and video rather than a value read
                // from the file.
                Long fileSize = new Long(audioItem.getFileSize());
                String duration = audioItem.getDuration();
                Long bitRate = new Long(128000);
                
                // The playable resource is an HTTP URL served by DlnaHttpServer, not the local
                // file path, so renderers on the network can fetch it.
                String resourcePath = DlnaHttpServer.getInstance().buildUrl(audioItem.getFilePath());
                
                remappedResource = new Res(
                        mimeType,
                        fileSize, 
                        duration, 
                        bitRate,
                        resourcePath) ;
    
                String displayName = audioItem.getTitle(); 
                author = audioItem.getArtist();
                String album = audioItem.getAlbum();
                
                // The artist is passed twice, filling both the creator and the artist argument of
                // MusicTrack.
                didlObject = new MusicTrack(MediaItemDLNAID, parentID, displayName, author, album, author, remappedResource);
                
                break;                
            
            case VIDEO:
                
                MediaItemUSBVideo videoItem = (MediaItemUSBVideo)usbMediaItem;
                
                mimeType = MimeTypes.getMimeTypeInstance(videoItem.getFilePath());
                fileSize = new Long(videoItem.getFileSize());
                 duration = videoItem.getDuration();

                bitRate = new Long(128000);
                
                resourcePath = DlnaHttpServer.getInstance().buildUrl(videoItem.getFilePath());
                
                remappedResource = new Res(
                        mimeType,
                        fileSize, 
                        duration, 
                        bitRate,
                        resourcePath) ;


                displayName = videoItem.getTitle(); 
                // The creator of a video item comes from the USB item's artist.
                author = videoItem.getArtist();
                
                didlObject = new VideoItem(MediaItemDLNAID, parentID, displayName, author, remappedResource);
                
                break;                
                
            case PICTURE:
                
                MediaItemUSBImage pictureItem = (MediaItemUSBImage)usbMediaItem;
                
                mimeType = MimeTypes.getMimeTypeInstance(pictureItem.getFilePath());
                fileSize = new Long(pictureItem.getFileSize());
                duration = pictureItem.getDuration();

                // Pictures carry no bitrate, but a duration is still taken from the item and
                // stored on the resource.
                bitRate = null;
                
                resourcePath = DlnaHttpServer.getInstance().buildUrl(pictureItem.getFilePath());
                
                remappedResource = new Res(
                        mimeType,
                        fileSize, 
                        duration, 
                        bitRate,
                        resourcePath) ;


                displayName = pictureItem.getTitle(); 
                                
                // author is never set in the picture branch, so image items get a null creator.
                didlObject = new ImageItem(MediaItemDLNAID, parentID, displayName, author, remappedResource);
                
                break;                
                
            default:
                break;
        }

        // Album art is attached only when an item was built and a thumbnail URI was obtained.
        if(didlObject !=null && thumbnailURI != null)
            didlObject.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(thumbnailURI));
            
        return didlObject;
    }
}
