/*
 * Handles the reply to a ContentDirectory Search action that lists containers for an album scan.
 * Each returned container is appended, unconverted, to a results vector owned by the caller, and
 * the reply's NumberReturned and TotalMatches are copied into the shared
 * AlbumScanTask.ScanProgress. Items in the reply are ignored, as are status updates.
 */
package com.selteza.android.rmms.processor.dlna;

import com.selteza.android.logging.Logger;

import java.util.ListIterator;
import java.util.Vector;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.support.contentdirectory.callback.Search;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;

class SearchContainersCallback extends Search
{
    /**
     * Shared with the caller and only appended to, so containers from successive pages accumulate
     * in it.
     */
    private final Vector                        results;
    private final AlbumScanTask.ScanProgress    progress;
    private final long                          startIndex;
    final private AlbumScanTask                 processor;

    SearchContainersCallback(    AlbumScanTask processor,
                                    Service service,
                                    String containerId,
                                    String searchCriteria,
                                    String filter,
                                    long firstResult,
                                    Long maxResults,
                                    SortCriterion[] orderBy,
                                    Vector results,
                                    AlbumScanTask.ScanProgress progress,
                                    long startIndex)
    {
        super(service, containerId, searchCriteria, filter, firstResult, maxResults, orderBy);
        this.processor = processor;
        this.results = results;
        this.progress = progress;
        this.startIndex = startIndex;
    }

    /**
     * Only logs, so progress keeps its previous values.
     */
    public void           failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg)
    {
        Logger.logError(defaultMsg);
    }

    public void           received(ActionInvocation invocation, DIDLContent didl)
    {
        // A reply without a container list leaves both results and progress unchanged.
        if (didl != null && didl.getContainers() != null)
        {
            for (ListIterator<Container> i = didl.getContainers().listIterator(); i.hasNext(); )
            {
                // The lock is held on this callback, so it orders these steps only against other
                // code that synchronizes on the same instance.
                synchronized (this)
                {
                    Container childContainer = i.next();
                    results.add(childContainer);
                }
            }
            try
            {
                // nextIndex is startIndex plus NumberReturned, so 0 plus 25 gives 25. If
                // TotalMatches fails to parse, pageStart is already updated but total and
                // nextIndex keep their old values.
                progress.pageStart = Integer.parseInt(invocation.getOutput("NumberReturned").toString());
                progress.total = Integer.parseInt(invocation.getOutput("TotalMatches").toString());
                progress.nextIndex = (int)(startIndex + progress.pageStart);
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
    }

    @Override
    public void updateStatus(Status status)
    {
    }
}
