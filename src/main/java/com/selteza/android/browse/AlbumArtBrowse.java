/*
 * Looks up album art for one folder entry by browsing a device's content directory and reading the
 * response. received scans the returned items and checks only the first audio item it meets. If
 * that item has an albumArtURI property, its value becomes the folder's thumbnail path; otherwise
 * the folder's delayed-thumbnail flag is cleared. run performs the action at the lowest thread
 * priority and, like failure, reports errors through PlayerController for the device.
 */
package com.selteza.android.browse;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.logging.Logger;

import java.util.Iterator;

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
import org.jupnp.support.model.item.Item;

class AlbumArtBrowse extends Browse
{

    final Device device;
    /**
     * Entry that receives the thumbnail path, or has its delayed-load flag cleared when no art is
     * found.
     */
    final com.selteza.android.structure.UpnpEntry folder;

    final UpnpMediaBrowser owner;
    /**
     * Checked through owner.isBrowsable before a response is used, and cast to PlayerController to
     * report errors.
     */
    final com.selteza.android.structure.MediaObject playerState;

    AlbumArtBrowse(UpnpMediaBrowser browser, Service service, String objectId, BrowseFlag browseFlag, String filter, long firstResult,
                   Long maxResults, SortCriterion orderBy[], com.selteza.android.structure.MediaObject mediaobject, Device device,
                   com.selteza.android.structure.UpnpEntry upnpentry)
    {
        super(service, objectId, browseFlag, filter, firstResult, maxResults, orderBy);
        owner = browser;
        playerState = mediaobject;
        this.device = device;
        folder = upnpentry;
    }

    /**
     * Reports the device UDN with a count of 0, then logs and tracks the server's message.
     */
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
        // A response that arrives once playerState is no longer browsable, or that holds only
        // containers, changes nothing, so the folder keeps its delayed-load flag as it was.
        if (owner.isBrowsable(playerState) && didlcontent != null && (didlcontent.getContainers() != null || didlcontent.getItems() != null))
        {
            if (didlcontent.getItems() != null)
            {
                boolean artFound = false;
                Iterator iterator = didlcontent.getItems().listIterator();
                // Non-audio items before the first audio item are skipped; the loop ends at that
                // audio item whether or not it had art.
                while (iterator.hasNext() && !artFound)
                {
                    Object item = (Item)iterator.next();
                    if (item instanceof AudioItem)
                    {
                        DIDLObject.Property property;
                        for (Iterator propertyIterator = ((Item) item).getProperties().iterator(); propertyIterator.hasNext();)
                        {
                            property = (DIDLObject.Property) propertyIterator.next();
                            // The property name is compared ignoring case, and the first match
                            // wins.
                            if (property.getDescriptorName().equalsIgnoreCase("albumArtURI"))
                            {
                                folder.setThumbnailPath(property.getValue().toString());
                                artFound = true;
                                break;
                            }
                        }
                        // only the first audio item is checked for album art
                        break;
                    }
                }
                // Also reached when the item list is empty or holds no audio item, e.g. a folder
                // of only images.
                if (!artFound)
                {
                    folder.setDelayedLoadThumbnail(false);
                }
                return;
            }

        }
    }

    @Override
    public void run()
    {
        try
        {
            // Runs at the lowest Android thread priority, below the background priority used by
            // the paging callbacks in this package.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            super.run();
        } catch (OutOfMemoryError e)
        {
            Logger.logError(">> OutOfMemory in run : BrowseAlbumArt");
            ((com.selteza.android.mediaplayer.interfaces.PlayerController)playerState ).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
        } catch (Exception e)
        {
            Logger.logError(">> Exception in run : BrowseAlbumArt");
            ((com.selteza.android.mediaplayer.interfaces.PlayerController)playerState ).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
        }
    }

    @Override
    public void updateStatus(Status status)
    {
    }

}
