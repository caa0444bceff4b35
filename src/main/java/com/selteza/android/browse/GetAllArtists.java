/*
 * Runs a ContentDirectory Search and turns each returned container's title into a RootBrowser
 * artist entry. The entry is appended to a list shared across pages only when the list does not
 * already hold an equal entry. Each page ends by sorting the list and broadcasting progress. Then
 * either searchArtists fetches the next page with the same list, or the listener's showError
 * receives the total match count. A search failure reports 0, while a count that cannot be parsed
 * only sends a broadcast.
 */
package com.selteza.android.browse;

import android.content.Intent;
import android.os.Process;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.helpers.ResultComparators;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.RootBrowser;

import java.util.Collections;
import java.util.ListIterator;
import java.util.Vector;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.support.contentdirectory.callback.Search;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;

class GetAllArtists extends Search {
	
	final UpnpMediaBrowser owner;
	final MediaObject listener;
	final Device device;
	final MediaType mediaType;
	/**
	 * Accumulates artist entries across pages; an entry is skipped when an equal one is already
	 * present.
	 */
	final Vector artists;
	final Intent broadcastIntent;
	final long startIndex;
	final AndroidUpnpService upnpService;

	//UPnP search
	GetAllArtists(UpnpMediaBrowser owner, Service service, String containerID, String searchCriteria, String filter, long firstResult, Long maxResults, SortCriterion[] orderBy, MediaObject listener, 
			Device device,
			MediaType mediaType,
			Vector artists,	
			Intent broadcastIntent, long startIndex,
			AndroidUpnpService upnpService) {
		super(service, containerID, searchCriteria, filter, firstResult, maxResults, orderBy);
        this.owner = owner;
		this.listener = listener;
		this.device = device;
		this.mediaType = mediaType;
		this.artists = artists;
		this.broadcastIntent = broadcastIntent;
		this.startIndex = startIndex;
		this.upnpService = upnpService;
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {
		((PlayerController)this.listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
		Logger.logError(defaultMsg);
		AnalyticsTracker.trackDlnaError(defaultMsg);
	}

	@Override
	public void received(ActionInvocation arg0,
			DIDLContent didl) {
		
        // Stops all work, including paging, once the listener is no longer browsable.
        if (owner.isBrowsable(listener)) {
			if(didl != null && didl.getContainers()!=null)
			{
		        ListIterator<Container> it = didl.getContainers().listIterator();		        
		        while (it.hasNext()) {
		        	//Creating thread lock
		        	synchronized (this) {
		        		
		    			//MEDIAITEM CONTAINER
		        		Container structItem = it.next();
		    			String itemTitle = structItem.getTitle();
		    			// The duplicate check runs on an entry built from just the media type,
		    			// title and ARTIST kind, before id and flow path are set.
		    			RootBrowser rootItem = new RootBrowser(this.mediaType, itemTitle, ItemKind.ARTIST);
		        	
						// Vector.contains uses equals, so which containers count as repeats
						// depends on RootBrowser equality; a repeat leaves the listener's favorite
						// flag untouched.
						if(!artists.contains(rootItem)) 
						{
							this.listener.favorite = true;
							rootItem.setFlowPath(BrowseRoot.ROOT_MUSIC_ALL_ARTISTS_ARTIST);
							// Id and url both take the raw title with no escaping.
							rootItem.setId(itemTitle);
							rootItem.setUrl(itemTitle);
							artists.add(rootItem);
						}
				    }	
		        }
								
		        //SEND PROGRESS
				try {					
					// Counts arrive as strings; a non-numeric one sends only a "No Items"
					// broadcast, with no call to the listener and no next page.
					int numberReturned = Integer.parseInt(arg0.getOutput("NumberReturned").toString());
					int totalMatches = Integer.parseInt(arg0.getOutput("TotalMatches").toString());	
					
					//SORT BEFORE DISPLAY
					Collections.sort(artists, ResultComparators.dateAsc);
					owner.context.sendBroadcast(this.broadcastIntent);
					
					// Example: startIndex 100, 100 returned and 250 total gives a next page from
					// 200; that page's 50 bring the sum to 250, ending the chain with showError
					// receiving 250.
					if(startIndex + numberReturned < totalMatches && owner.isBrowsable(listener)) {
						//request the next page
						owner.searchArtists(upnpService, device, artists, numberReturned + startIndex, mediaType, listener);
					}
					else 
						((PlayerController)this.listener).showError(device.getIdentity().getUdn().getIdentifierString(), totalMatches);

				}catch (NumberFormatException e) {
					Intent intent = new Intent("No Items");
					owner.context.sendBroadcast(intent);
				} catch (Exception e) {
					Intent intent = new Intent("Unknown Exception");
					owner.context.sendBroadcast(intent);
				}
			}
        }
	}

	@Override
	public void updateStatus(Status arg0) {
		
	}
	
	@Override
	public void run() {
		try {
			// Runs the search at background priority; exceptions and out-of-memory errors are
			// logged and reported to the listener with 0.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			super.run();
		}
		catch (Exception e) {
			Logger.logError(">> Exception in run : GetAllArtists");
			((PlayerController)this.listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
		}
		catch (OutOfMemoryError e) {
			Logger.logError(">> OutOfMemory in run : GetAllArtists");
			((PlayerController)this.listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
		}	
	}

}
