package com.selteza.android.structure;

import com.selteza.android.dlnaserver.MimeTypesUtility;
import com.selteza.android.dlnaserver.OurHTTPD;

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
 * served by OurHTTPD.
 */
public class MediaItemUSB2DIDLObjectUtility
{
    /**
     * Returns null for any media type other than audio, video or picture. The casts rely on the
     * item built below: MusicTrack is an AudioItem, and the video and picture branches build
     * VideoItem and ImageItem.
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
    
    public static Item getDIDLObjectForMediaItemUSB(MediaItemUSB usbMediaItem, String parentID, String MediaItemDLNAID)
    {
        Item didlObject = null;
        
        Res remappedResource = null;
        
        String author = null;
        
        URI thumbnailURI =  null;
        
        String usbThumbNailPath = usbMediaItem.getThumbnail();
        // A null link or a malformed URL leaves the thumbnail URI null. The item is still built,
        // just without album art.
        if(usbThumbNailPath != null)
        {
            try
            {
                OurHTTPD instance = OurHTTPD.getInstance();
                String thumbnailLink = instance.getURLForPath(usbThumbNailPath); 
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
                
                // The media type must match the concrete USB class, or this cast throws
                // ClassCastException.
                MediaItemUSBAudio audioItem = (MediaItemUSBAudio)usbMediaItem;
                    
                MimeType mimeType =  MimeTypesUtility.getMimeTypeFromPath(audioItem.getFilePath());
                Long fileSize = new Long(audioItem.getmSize());
                String duration = audioItem.getDuration();
                // The bitrate is a fixed value, not read from the file. Video uses the same value.
                Long bitRate = new Long(128000);
                
                String resourcePath = OurHTTPD.getInstance().getURLForPath(audioItem.getFilePath());
                
                remappedResource = new Res(
                        mimeType,
                        fileSize, 
                        duration, 
                        bitRate,
                        resourcePath) ;
    
                String displayName = audioItem.getDisplayName(); 
                author = audioItem.getArtist();
                String album = audioItem.getAlbum();
                
                // The artist fills both the creator and the artist fields.
                didlObject = new MusicTrack(MediaItemDLNAID, parentID, displayName, author, album, author, remappedResource);
                
                break;                
            
            case VIDEO:
                
                MediaItemUSBVideo videoItem = (MediaItemUSBVideo)usbMediaItem;
                
                mimeType = MimeTypesUtility.getMimeTypeFromPath(videoItem.getFilePath());
                fileSize = new Long(videoItem.getmSize());
                 duration = videoItem.getDuration();

                bitRate = new Long(128000);
                
                resourcePath = OurHTTPD.getInstance().getURLForPath(videoItem.getFilePath());
                
                remappedResource = new Res(
                        mimeType,
                        fileSize, 
                        duration, 
                        bitRate,
                        resourcePath) ;


                displayName = videoItem.getDisplayName(); 
                author = videoItem.getArtist();
                
                didlObject = new VideoItem(MediaItemDLNAID, parentID, displayName, author, remappedResource);
                
                break;                
                
            case PICTURE:
                
                MediaItemUSBImage pictureItem = (MediaItemUSBImage)usbMediaItem;
                
                mimeType = MimeTypesUtility.getMimeTypeFromPath(pictureItem.getFilePath());
                fileSize = new Long(pictureItem.getmSize());
                duration = pictureItem.getDuration();

                // Images carry no bitrate.
                bitRate = null;
                
                resourcePath = OurHTTPD.getInstance().getURLForPath(pictureItem.getFilePath());
                
                remappedResource = new Res(
                        mimeType,
                        fileSize, 
                        duration, 
                        bitRate,
                        resourcePath) ;


                displayName = pictureItem.getDisplayName(); 
                                
                // author is still null here, because only the audio and video branches assign it.
                // Images therefore carry no creator.
                didlObject = new ImageItem(MediaItemDLNAID, parentID, displayName, author, remappedResource);
                
                break;                
                
            default:
                break;
        }

        // Album art is attached only when both an item and a thumbnail URI exist.
        if(didlObject !=null && thumbnailURI != null)
            didlObject.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(thumbnailURI));
            
        return didlObject;
    }
}
