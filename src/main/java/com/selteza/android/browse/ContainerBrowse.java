/*
 * Turns one page of a container browse into entries in a vector shared by all pages of that
 * container, then requests the next page. Child containers become UpnpEntry objects, and each
 * music album also starts a ContainerBrowseTask thread. Image, video and audio items are wrapped,
 * filtered by mediaType, and each accepted one flags playerState and is queued for its kind. After
 * each page the caller's broadcast is sent. owner.browseChildrenByType is then called with parent
 * at the next offset, or showError with TotalMatches ends the sequence.
 * owner.isBrowsable(playerState) is checked before the page is used and before the next request.
 */
package com.selteza.android.browse;

import android.content.Intent;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.logging.Logger;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.structure.MediaItemDLNA;
import com.selteza.android.structure.MediaItemDLNAAudio;
import com.selteza.android.structure.MediaItemDLNAImage;
import com.selteza.android.structure.MediaItemDLNAVideo;

import java.util.ListIterator;
import java.util.Vector;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.VideoItem;

class ContainerBrowse extends Browse
{

    final Device device;
    /**
     * null accepts items of every media type; the value is also stored in each container entry and
     * passed to the next page.
     */
    final MediaType mediaType;
    final Vector results;
    final Intent broadcast;
    final long offset;
    final AndroidUpnpService upnpService;
    /**
     * Container being browsed; passed to browseChildrenByType so later pages browse the same
     * container.
     */
    final DIDLObject parent;

    final UpnpMediaBrowser owner;
      final com.selteza.android.structure.MediaObject playerState;

    /**
     * The results vector is shared by every page of the same container. offset is the index of this
     * page's first child, and didlobject is the container being browsed, which is passed on to the
     * next page.
     */
    ContainerBrowse(UpnpMediaBrowser browser, Service service, String objectId, BrowseFlag browseFlag, String filter, long firstResult,
                    Long maxResults, SortCriterion orderBy[], com.selteza.android.structure.MediaObject mediaobject, Device device, MediaType type,
                    Vector vector, Intent intent, long offset, AndroidUpnpService androidupnpservice, DIDLObject didlobject)
    {
        super(service, objectId, browseFlag, filter, firstResult, maxResults, orderBy);
        owner = browser;
        playerState = mediaobject;
        this.device = device;
        mediaType = type;
        results = vector;
        broadcast = intent;
        this.offset = offset;
        upnpService = androidupnpservice;
        parent = didlobject;
    }

    @Override
    public void failure(ActionInvocation actioninvocation, UpnpResponse upnpresponse, String defaultMsg)
    {
        ((com.selteza.android.mediaplayer.interfaces.PlayerController)playerState ).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
        Logger.logError(defaultMsg);
        AnalyticsTracker.trackDlnaError(defaultMsg);
    }

    @Override
    public void received(ActionInvocation actioninvocation, DIDLContent didlcontent)
    {
        // Priority is set again here, for the thread that delivers the response.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Nothing happens, not even the broadcast, when playerState is no longer browsable or the
        // response holds neither list.
        if (owner.isBrowsable(playerState) && didlcontent != null && (didlcontent.getContainers() != null || didlcontent.getItems() != null))
        {
            if (didlcontent.getContainers() != null)
            {
                ListIterator listiterator = didlcontent.getContainers().listIterator();
                while (listiterator.hasNext())
                {
                    DIDLObject container = (DIDLObject)listiterator.next();
                    // Container class values are matched as substrings; playlists become PLAYLIST
                    // entries and everything else FOLDER.
                    if (container.getClazz().getValue().contains("object.container.playlistContainer"))
                    {
                        com.selteza.android.structure.UpnpEntry entry = new com.selteza.android.structure.UpnpEntry(container, device, mediaType, ItemKind.PLAYLIST);
                        results.add(entry);
                    } else
                        if (container.getClazz().getValue().contains("object.container.album.musicAlbum"))
                        {
                            com.selteza.android.structure.UpnpEntry entry = new com.selteza.android.structure.UpnpEntry(container, device, mediaType, ItemKind.FOLDER);
                            results.add(entry);
                            // Set before the thread starts, so the lookup always begins with the
                            // flag true.
                            entry.setDelayedLoadThumbnail(true);
                            // One new thread per music album on the page, e.g. 40 albums start 40
                            // threads, each browsing its album into the entry's own sub-item list.
                            Thread delayedThumbLoader = new Thread(new ContainerBrowseTask(this, entry));
                            delayedThumbLoader.start();
                        } else
                        {
                            com.selteza.android.structure.UpnpEntry entry = new com.selteza.android.structure.UpnpEntry(container, device, mediaType, ItemKind.FOLDER);
                            results.add(entry);
                        }
                }
            }
            if (didlcontent.getItems() != null)
            {
                ListIterator itemIterator = didlcontent.getItems().listIterator();
                while (itemIterator.hasNext())
                {
                    Object item = (Item)itemIterator.next();
                    // Items that are not image, video or audio stay null and are dropped.
                    MediaItemDLNA mediaitemdlna = null;
                    if (item instanceof ImageItem)
                    {
                        mediaitemdlna = new MediaItemDLNAImage((ImageItem)item);
                        // Thumbnails for images and videos load on this thread before the item is
                        // filtered; audio items load none.
                        mediaitemdlna.loadThumbnail();
                    } else if (item instanceof VideoItem)
                    {
                        mediaitemdlna = new MediaItemDLNAVideo((VideoItem)item);
                        mediaitemdlna.loadThumbnail();
                    } else if (item instanceof AudioItem)
                    {
                        mediaitemdlna = new MediaItemDLNAAudio((AudioItem)item);
                    }
                    // Containers bypass this filter. Example: with mediaType VIDEO, a page of 3
                    // folders, 5 songs and 2 clips adds the 3 folders and 2 clips.
                    if (mediaitemdlna != null && (mediaType == null || mediaType.equals(mediaitemdlna.getMediaType())))
                    {
                        results.add(mediaitemdlna);
                        // Each added item sets one flag on playerState and is queued; the switch
                        // has no default, so other media types are only added to results.
                        switch (mediaitemdlna.getMediaType())
                        {
                            case AUDIO:
                                playerState.favorite = true;
                                BrowsingManager.enqueue(playerState.getParcelUuid(), mediaitemdlna);
                                break;
                            case VIDEO:
                                playerState.playable = true;
                                // Videos go to owner.playback, with the item first, instead of
                                // BrowsingManager.
                                owner.playback.enqueue(mediaitemdlna, playerState.getParcelUuid());
                                break;
                            case PICTURE:
                                playerState.selectable = true;
                                BrowsingManager.enqueue(playerState.getParcelUuid(), mediaitemdlna);
                        }
                    }
                }
            }
            try
            {
                // Unlike the search callbacks, results are not re-sorted here, so they stay in
                // arrival order.
                int numberReturned = Integer.parseInt(actioninvocation.getOutput("NumberReturned").toString());
                int totalMatches = Integer.parseInt(actioninvocation.getOutput("TotalMatches").toString());
                owner.context.sendBroadcast(broadcast);
                // The next page starts at offset plus NumberReturned; e.g. 0+50 of 120, then
                // 50+50, then 100+20, where 120 is not below 120 and showError gets 120.
                if (offset + (long)numberReturned < (long)totalMatches && owner.isBrowsable(playerState))
                {
                    owner.browseChildrenByType(upnpService, parent, results, offset + (long)numberReturned, device, playerState, mediaType);
                } else
                {
                    ((com.selteza.android.mediaplayer.interfaces.PlayerController)playerState ).showError(device.getIdentity().getUdn().getIdentifierString(), totalMatches);
                }
            }
            catch(NumberFormatException e)
            {
                // Unparsable counts broadcast "Container is Empty" after this page's entries are
                // already in results, and stop paging.
                Intent intent = new Intent("Container is Empty");
                owner.context.sendBroadcast(intent);
            }
            catch (Exception e)
            {
                // Any other exception also ends paging, broadcasting "Unknown Exception".
                Intent intent = new Intent("Unknown Exception");
                owner.context.sendBroadcast(intent);
            }
        }
    }

    @Override
    public void run()
    {
        try
        {
            // super.run performs the browse and calls received or failure on this thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        } catch (OutOfMemoryError e)
        {
            // Out-of-memory and other exceptions from the action are logged and reported with a
            // count of 0.
            Logger.logError(">> OutOfMemory in run : BrowseContainer");
            ((com.selteza.android.mediaplayer.interfaces.PlayerController)playerState ).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
        } catch (Exception e)
        {
            Logger.logError(">> Exception in run : BrowseContainer");
            ((com.selteza.android.mediaplayer.interfaces.PlayerController)playerState ).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
        }
    }

    @Override
    public void updateStatus(Status status)
    {

    }

}
