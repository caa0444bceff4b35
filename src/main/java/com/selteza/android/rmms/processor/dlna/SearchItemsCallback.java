/*
 * Handles the reply to a ContentDirectory Search action issued by DlnaMediaProcessor. For audio,
 * picture and video searches, each returned item is converted with MediaItemDLNA.createFromDidl,
 * loads a thumbnail when its UPnP class is an image or video class, and is appended to the shared
 * results vector. The reply's counts then go into the processor's PageResult, which drives its
 * paging loop. For playlist searches, containers are wrapped as playlist entries and the results
 * are sorted by date. Other media types add nothing.
 */
package com.selteza.android.rmms.processor.dlna;

import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;
import com.selteza.android.helpers.ResultComparators;
import com.selteza.android.structure.MediaItemDLNA;
import com.selteza.android.structure.UpnpEntry;

import java.util.Collections;
import java.util.ListIterator;
import java.util.Vector;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.support.contentdirectory.callback.Search;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.VideoItem;

class SearchItemsCallback extends Search
{
    private final Vector                            results;
    /**
     * Written in place, so DlnaMediaProcessor.searchDevice can return it once run completes.
     */
    private final DlnaMediaProcessor.PageResult     progress;
    /**
     * Offset at which this page started; adding NumberReturned to it gives the next offset.
     */
    private final long                startIndex;
    final private DlnaMediaProcessor        processor;
    final private Device                    device;
    private final MediaType mediaType;

    SearchItemsCallback(    DlnaMediaProcessor processor,
                                    Service service,
                                    String containerId,
                                    String searchCriteria,
                                    String filter,
                                    long firstResult,
                                    Long maxResults,
                                    SortCriterion[] orderBy,
                                    final MediaType mediaType,
                                    final Device device,
                                    Vector results,
                                    DlnaMediaProcessor.PageResult progress,
                                    long startIndex)
    {
        super(service, containerId, searchCriteria, filter, firstResult, maxResults, orderBy);
        this.processor = processor;
        this.mediaType = mediaType;
        this.device = device;
        this.results = results;
        this.progress = progress;
        this.startIndex = startIndex;
    }

    /**
     * Only logs; the PageResult keeps its counts, which for a fresh one are zero and read as an
     * empty page by the processor.
     */
    public void           failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg)
    {
        Logger.logError("RMMS::"+defaultMsg);
    }

    public void           received(ActionInvocation invocation, DIDLContent didl)
    {
        // The same media type that chose the search criterion decides here whether items or
        // containers are read from the reply.
        switch (mediaType) {
        case AUDIO :
        case PICTURE :
        case VIDEO :
            if (didl != null && didl.getItems() != null) {
                MediaItemDLNA dlnaItem;
                for (ListIterator<Item> i = didl.getItems().listIterator(); i.hasNext(); )
                {
                    synchronized (this)
                    {
                        final Item item = i.next();
                        final String clazz = item.getClazz().getValue();
                        dlnaItem = MediaItemDLNA.createFromDidl(item, device);
                        // The class test uses contains, so subclasses such as
                        // object.item.imageItem.photo also get a thumbnail, while audio items
                        // never do.
                        if (dlnaItem != null && (clazz.contains(ImageItem.CLASS.getValue()) || clazz.contains(VideoItem.CLASS.getValue()))) {
                            dlnaItem.loadThumbnail();
                        }

                        // Items that createFromDidl can't convert are dropped, but numberReturned
                        // below still holds the server's count, so offsets stay in step with the
                        // server's listing.
                        if (dlnaItem != null)
                        {
                            results.add(dlnaItem);
                        }
                    }
                }
                try
                {
                    // numberReturned drives DlnaMediaProcessor's loop: startIndex 20 with 20
                    // returned sets nextIndex to 40, and a count below the requested page size
                    // ends the scan. If TotalMatches fails to parse, numberReturned is already set
                    // but totalMatches and nextIndex keep their previous values.
                    progress.numberReturned = Integer.parseInt(invocation.getOutput("NumberReturned").toString());
                    progress.totalMatches = Integer.parseInt(invocation.getOutput("TotalMatches").toString());
                    progress.nextIndex = (int)(startIndex + progress.numberReturned);
                }
                catch (NumberFormatException ex)
                {
                    Logger.logError("RMMS::Exception "+ex);
                }
                catch (Exception ex)
                {
                    Logger.logError("RMMS::Exception "+ex);
                }
            }
            break;
        case PLAYLIST :
            if (didl != null && didl.getContainers() != null)
            {
                for (ListIterator<Container> i = didl.getContainers().listIterator(); i.hasNext(); )
                {
                    synchronized (this)
                    {
                        Container childContainer = i.next();
                        // Each playlist container is wrapped as an UpnpEntry of kind PLAYLIST
                        // bound to this device.
                        UpnpEntry entry = new UpnpEntry(childContainer, device, null, ItemKind.PLAYLIST);
                        results.add(entry);
                    }
                }
                try
                {
                    // Parsed only to validate the response; a bad value skips the sort
                    Integer.parseInt(invocation.getOutput("NumberReturned").toString());
                    Integer.parseInt(invocation.getOutput("TotalMatches").toString());
                    // Sorts the whole shared vector, so any entries already in it are reordered
                    // together with this page's playlists.
                    Collections.sort(results, ResultComparators.dateAsc);
                }
                catch (NumberFormatException ex)
                {
                    Logger.logError("RMMS::Exception "+ex);
                }
                catch (Exception ex)
                {
                    Logger.logError("RMMS::Exception "+ex);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Status changes are ignored; the outcome is seen only through received and failure.
     */
    @Override
    public void updateStatus(Status status)
    {
    }
}
