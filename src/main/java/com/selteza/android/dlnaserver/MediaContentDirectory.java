/*
 * Content directory service that answers Browse from MediaTree and Search from
 * ContentDirectoryQuery. Each result is converted into DIDL XML together with a returned count and
 * a total count. Each object goes into the DIDL as a container if it is one and as an item
 * otherwise. Any exception, including an unknown object ID, is reported to the control point as
 * CANNOT_PROCESS with the exception text.
 */
package com.selteza.android.dlnaserver;

import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;

import java.util.List;

import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

public class MediaContentDirectory extends AbstractContentDirectoryService
{

    /**
     * Returns one page of objectID's children, in the order MediaTree lists them, or for a
     * metadata browse objectID's own entry.
     */
    @Override
    public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter,
            long firstResult, long maxResults, SortCriterion[] orderby)
                    throws ContentDirectoryException
                    {

        try
        {
            DIDLContent didl = new DIDLContent();
            MediaTree mediaTree = MediaTree.getInstance();
            // A metadata browse yields a one-entry list, or it throws for an ID that no listing
            // has produced yet.
            List<DIDLObject> objects = (browseFlag == BrowseFlag.METADATA) ? mediaTree.listMetadata(objectID)
                    : mediaTree.listChildren(objectID);
            // Example: 10 children, firstResult 8, maxResults 5 gives to = min(13, 10) = 10, so
            // items 8 and 9 are returned and the total is 10. With maxResults 0, every child
            // from firstResult onwards is returned.
            long to = (maxResults == 0) ? objects.size()
                    : Math.min(firstResult + maxResults, objects.size());
            // Keeps a negative end at zero; for example, firstResult 0 with maxResults -5 gives to
            // = min(-5, 10) = -5, clamped to 0, so the page is empty.
            to = Math.max(to, 0);
            int returnedItems = 0;
            // A start at or past the end, such as firstResult 12 for 10 children, returns no
            // entries but still reports the total of 10.
            if((firstResult < objects.size()) && (to <= objects.size()) && (firstResult < to))
            {
                // The int casts fit because both bounds have been checked against the list size.
                List<DIDLObject> sub = objects.subList((int)firstResult, (int)to);
                if(sub.size() > 0)
                {
                    returnedItems = sub.size();

                    for (DIDLObject item : sub)
                    {
                        if (item instanceof Container)
                        {
                            didl.addContainer((Container) item);
                        }
                        else
                        {
                            // Anything that is not a Container is cast to Item; any other
                            // DIDLObject would throw ClassCastException and surface as
                            // CANNOT_PROCESS.
                            didl.addItem((Item) item);
                        }
                    }
                }
            }

            // Get a DIDLParser
            DIDLParser parser = new DIDLParser();

            // The third value is the full child count rather than the page size, so a control
            // point can request the following pages.
            return new BrowseResult(parser.generate(didl), returnedItems, objects.size());
        }
        catch (Exception ex)
        {
            throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, ex
                    .toString());
        }
                    }

    @Override
    public BrowseResult search(String containerId, String searchCriteria, String filter,
            long firstResult, long maxResults, SortCriterion[] orderby)
                    throws ContentDirectoryException
                    {

        try
        {
            DIDLContent didl = new DIDLContent();
            SearchPage searchResult = ContentDirectoryQuery.browse(containerId, searchCriteria, filter,
                    firstResult, maxResults, orderby);

            for (DIDLObject item : searchResult.items)
            {
                if (item instanceof Container)
                {
                    didl.addContainer((Container) item);
                }
                else
                {
                    didl.addItem((Item) item);
                }
            }
            // Get a DIDLParser
            DIDLParser parser = new DIDLParser();
            // The page size and total both come from SearchPage, so paging here follows the
            // query's own counts.
            return new BrowseResult(parser.generate(didl), searchResult.items.size(), searchResult.totalMatches);
        }
        catch (Exception ex)
        {
            // Unlike browse, search logs the failure before wrapping it.
            Logger.logDebug(MainActivity.getAppContext().getString(R.string.debug_exception_caught), ex);
            throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, ex
                    .toString());
        }
                    }
}
