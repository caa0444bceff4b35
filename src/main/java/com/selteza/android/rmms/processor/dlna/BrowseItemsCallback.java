/*
 * Handles the reply to a ContentDirectory Browse action for an album scan. Each image, video or
 * audio item in the returned DIDL page becomes a DLNA media item, is stamped with the device's UDN
 * and is appended to the results vector owned by the caller; child containers are only logged.
 * After the items, the reply's NumberReturned and TotalMatches outputs are copied into the shared
 * AlbumScanTask.ScanProgress, so the caller can tell where the next page starts. The library calls
 * received on success and failure otherwise, and status updates are ignored.
 */
package com.selteza.android.rmms.processor.dlna;

import com.selteza.android.logging.Logger;
import com.selteza.android.structure.MediaItemDLNA;
import com.selteza.android.structure.MediaItemDLNAAudio;
import com.selteza.android.structure.MediaItemDLNAImage;
import com.selteza.android.structure.MediaItemDLNAVideo;

import java.util.ListIterator;
import java.util.Vector;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.VideoItem;

class BrowseItemsCallback extends Browse
{
    /**
     * Supplied by the caller and only appended to here, so items from successive pages accumulate
     * in it unless the caller clears it.
     */
    private final Vector                        results;
    private final AlbumScanTask.ScanProgress    progress;
    /**
     * Offset of this page within the whole listing, used only to compute the next page's start; it
     * is kept apart from the firstResult handed to the superclass.
     */
    private final long                          startIndex;
    final private AlbumScanTask                 processor;
    final private Device                        device;

    BrowseItemsCallback(AlbumScanTask processor,
                                    Service service,
                                    String objectId,
                                    BrowseFlag flag,
                                    String filter,
                                    long firstResult,
                                    Long maxResults,
                                    SortCriterion[] orderBy,
                                    final Device device,
                                    Vector results,
                                    AlbumScanTask.ScanProgress progress,
                                    long startIndex)
    {
        super(service, objectId, flag, filter, firstResult, maxResults, orderBy);
        this.processor = processor;
        this.device = device;
        this.results = results;
        this.progress = progress;
        this.startIndex = startIndex;
    }

    /**
     * Only logs, so the progress object keeps whatever values it held before this page.
     */
    public void           failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg)
    {
        Logger.logError(defaultMsg);
    }

    public void           received(ActionInvocation invocation, DIDLContent didl)
    {
        // A reply with neither a container list nor an item list skips the progress update as well
        // as the conversion.
        if (didl != null && (didl.getContainers() != null || didl.getItems() != null))
        {
            if (didl.getContainers() != null)
            {
                ListIterator<Container> iterCont = didl.getContainers().listIterator();
                while(iterCont.hasNext())
                {
                    DIDLObject object = iterCont.next();
                    Logger.logDebug("We have hit the another container..... The container name = " + object.getTitle());
                }
            }
            if (didl.getItems() != null)
            {
                Logger.logDebug("I got some items from the container");
                // -- we got some items -- so sweep them over
                MediaItemDLNA dlnaItem;
                for (ListIterator<Item> iter = didl.getItems().listIterator(); iter.hasNext(); )
                {
                    final Item upnpItem = iter.next();
                    dlnaItem = null;

                    // Images also get the album title currently held by the scanning task and load
                    // a thumbnail; videos load a thumbnail but get no album; audio items get
                    // neither.
                    if (upnpItem instanceof ImageItem)
                    {
                        dlnaItem = new MediaItemDLNAImage((ImageItem)upnpItem);
                        ((MediaItemDLNAImage)dlnaItem).setAlbum(processor.currentAlbumTitle);
                        ((MediaItemDLNAImage)dlnaItem).loadThumbnail();
                    }
                    else if (upnpItem instanceof VideoItem)
                    {
                        dlnaItem = new MediaItemDLNAVideo((VideoItem)upnpItem);
                        ((MediaItemDLNAVideo)dlnaItem).loadThumbnail();
                    }
                    else if (upnpItem instanceof AudioItem)
                    {
                        dlnaItem = new MediaItemDLNAAudio((AudioItem)upnpItem);
                    }
                    // Items of other classes are skipped
                    if (dlnaItem != null)
                    {
                        // Each kept item records which server it came from through the device's
                        // UDN string.
                        dlnaItem.setUdn(device.getIdentity().getUdn().getIdentifierString());
                        results.add(dlnaItem);
                    }
                }
            }
            try
            {
                // NumberReturned is stored in pageStart and added to startIndex to give nextIndex,
                // so startIndex 40 with 20 returned gives 60. If TotalMatches fails to parse,
                // pageStart is already updated but total and nextIndex keep their old values.
                progress.pageStart = Integer.parseInt(invocation.getOutput("NumberReturned").toString());
                progress.total = Integer.parseInt(invocation.getOutput("TotalMatches").toString());
                progress.nextIndex = (int)(startIndex + progress.pageStart);
            }
            catch (NumberFormatException ex)
            {
                Logger.logDebug("Caught this "+ex);
            }
            catch (Exception ex)
            {
                Logger.logDebug("Caught this "+ex);
            }
        }
    }

    /**
     * Status changes of the action are ignored; the outcome is seen only through received and
     * failure.
     */
    @Override
    public void updateStatus(Status status)
    {
    }
}
