/*
 * Runs a paged ContentDirectory search against one DLNA server and streams the results to the
 * request's listener. execute resolves the media type and device from the scan task, then calls
 * searchDevice again and again with a growing offset. Each call runs a SearchItemsCallback
 * synchronously, which fills a shared results vector and a PageResult with the server's counts.
 * After each non-empty page the listener receives a copy of the results and the vector is cleared.
 * cancel only sets a flag, which execute checks before each page.
 */
package com.selteza.android.rmms.processor.dlna;

import android.content.Context;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.query.QueryCommand;
import com.selteza.android.rmms.query.QueryListener;
import com.selteza.android.rmms.request.SourceScanTask;
import com.selteza.android.rmms.mediatype.MediaTypeMapper;
import com.selteza.android.structure.DlnaServer;
import com.selteza.android.structure.MediaObject;

import java.util.ArrayList;
import java.util.UUID;
import java.util.Vector;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.support.model.SortCriterion;

/**
 * Scans a DLNA server page by page with ContentDirectory Search actions and
 * hands each page to the request's listener.
 */
public class DlnaMediaProcessor implements Job {
    /**
     * volatile so that a cancel made from another thread is seen by the paging loop in execute.
     */
    private volatile boolean cancelled = false;
    private QueryCommand request;
    
    public DlnaMediaProcessor(QueryCommand r) {
        request = r;
    }
    
	@Override
	public QueryCommand getRequest() {
		return request;
	}
	

    /**
     * Searches each ContentDirectory service of the device, writing items into results and counts
     * into the returned PageResult. A null device, a device without services or one without a
     * ContentDirectory service yields a PageResult with all counts zero.
     */
    public PageResult searchDevice(AndroidUpnpService upnpService, Device device, Vector<MediaObject> results, long startIndex, long maxEntries, MediaType mediaType) {
        PageResult entry = new PageResult();

    	if (device == null || !device.hasServices()) {
    		return entry;
    	}
        
    	for (Service service : device.getServices()) {
    		// Services are matched on the bare type name, so any version of ContentDirectory
    		// qualifies.
    		if (!service.getServiceType().getType().equals("ContentDirectory")) {
    			continue;
    		}

            if (service.getAction("Search") == null)
            {
                // This means it's ContentDirectory, but does not implement 'Search' action
                Logger.logInfo(device.getDisplayString() + " cannot be scanned because it does not implement the search action.");
                return entry;
            }

        	String searchCriteria = null;
        	// Each media type maps to a derivedfrom criterion, so subclasses such as photo or
        	// music track items also match; any other media type leaves the criterion null.
        	switch (mediaType) {
        	case AUDIO:
        		searchCriteria = "upnp:class derivedfrom \"object.item.audioItem\"";
        		break;
            case PICTURE:
                searchCriteria = "upnp:class derivedfrom \"object.item.imageItem\"";
                break;
            case VIDEO:
                searchCriteria = "upnp:class derivedfrom \"object.item.videoItem\"";
                break;
            case PLAYLIST:
                searchCriteria = "upnp:class derivedfrom \"object.container.playlistContainer\"";
                break;
            default:
                break;
        	}

            try
            {
                // Searches from the root container "0" with the "*" filter. results and entry are
                // shared with the callback, which writes into them before run returns.
                ActionCallback itemSearch = new SearchItemsCallback(this, service, "0", searchCriteria, "*", startIndex, maxEntries, new SortCriterion[]{MediaConstants.DEFAULT_SORT},
                		mediaType, device,
                        results, entry, startIndex);
                // Run the search synchronously on this thread
                itemSearch.setControlPoint(upnpService.getControlPoint());
                itemSearch.run();
            }
            catch (IllegalArgumentException e)
            {
                Logger.logError("Bad implementation of DLNA search on server?", e);
            }
            catch (Exception e)
            {
                Logger.logError("Cling error in getItems", e);
            }
    	}

        return entry;
    }

	@Override
	public void execute(Context context) {
	    // Listener order: onStart, then any number of onReceive, then onComplete. An error
	    // sends onError before onComplete, and a cancel sends onCancelled with no onComplete.
	    final QueryListener listener = request.getListener();
	    final UUID uuid = request.getUuid();
	    
	    Vector<MediaObject> results = new Vector<MediaObject>();
        listener.onStart(uuid);

	    SourceScanTask task = null;
	    MediaType mediaType = null;
	    Device device = null;
	    
	    try {
	        task = (SourceScanTask)request.getCommand();
            mediaType = MediaTypeMapper.toStoreKind(task.getState());
            device = ((DlnaServer)task.getSource()).getDevice();
	    } catch (Throwable t) {
	        Logger.logError("Error in execute initialization.", t);

	        listener.onError(request.getUuid());

	        listener.onComplete(request.getUuid());
	        return;
	    }
	    
	    // Without the UPnP service nothing is searched, and the listener still gets onError
	    // followed by onComplete.
	    AndroidUpnpService upnpService = DeviceManager.getInstance(false).getUpnpService();
	        if (upnpService != null) {
	        	// Traced with a requested total of 50: pages of 20 are asked for at offsets 0, 20
	        	// and 40, the remaining count goes 50, 30, 10, then -10, and that last step ends
	        	// the loop; a page shorter than 20 ends it sooner.
	        	long offset = 0;
                // Sum of entries requested is in getTimeout()
                long totalEntriesRequested = task.getTimeout();

                // Always query an initial page size of a maximum of 20.
                long entriesToRequest = Math.min(20, totalEntriesRequested);


                // Loop over getting each page in a potentially super large request
	        	do {
	                if (cancelled) {
	                    listener.onCancelled(uuid);
	                    return;
	                }
	        		// The offset advances by the count the server reported returning, not by the
	        		// count asked for.
	        		PageResult result = searchDevice(upnpService, device, results, offset, entriesToRequest, mediaType);
	        		offset += result.numberReturned;
	        		// Any valid entry?
	        		if (result.numberReturned > 0) {
	        		    // A copy is passed because results is cleared right after this and reused
	        		    // for the next page.
	        		    listener.onReceive(uuid, new ArrayList<MediaObject>(results), result.nextIndex, result.totalMatches);
                        totalEntriesRequested -= result.numberReturned;
	        			results.clear();
	        		}
	        		// If less than what was requested, or nothing more is requested, then no further work
	        		if(result.numberReturned < entriesToRequest || totalEntriesRequested <= 0)
	        			break;
	        	} while(true);	// keep going
	        	
	        	request.getListener().onComplete(request.getUuid());
	        } else {
	        	Logger.logError("Error: UPNP service is null.");
	        	listener.onError(request.getUuid());
	        	listener.onComplete(request.getUuid());
	        }
	}

    @Override
    public void cancel() {
        cancelled = true;
    }
    	
	/**
	 * Per-page counts written by SearchItemsCallback. The zero defaults remain when the search
	 * fails or its reply can't be parsed, and the loop in execute reads that as an empty page.
	 */
	class PageResult {
		int nextIndex;
		int numberReturned;
		int totalMatches;
		
		private PageResult() {
			nextIndex = 0;
			numberReturned = 0;
			totalMatches = 0;
		}
	}
}
