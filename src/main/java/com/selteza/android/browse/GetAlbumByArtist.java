/*
 * Runs a ContentDirectory Search for albums and turns each returned container into a UpnpEntry
 * whose title carries the server's friendly name. Each entry is appended to a list shared across
 * pages. After each page the whole list is sorted and the progress intent is broadcast. If more
 * matches remain, the owner's searchArtist is asked for the next page with the same list;
 * otherwise the listener's showError gets the total match count. Search failures and exceptions
 * report 0 to showError instead, and all work stops once the owner says the listener is no longer
 * browsable.
 */
package com.selteza.android.browse;

import android.content.Intent;
import android.os.Process;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.helpers.ResultComparators;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.UpnpEntry;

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

class GetAlbumByArtist extends Search {
	
	final UpnpMediaBrowser owner;
	final MediaObject listener;
	final Device device;
	/**
	 * Accumulates results across every page; each follow-up search receives this same Vector.
	 */
	final Vector items;
	final Intent broadcastIntent;
	/**
	 * Offset of this page within the full result set, added to NumberReturned to find where the
	 * next page starts.
	 */
	final long startIndex;
	final AndroidUpnpService upnpService;
	final MediaType mediaType;
	
	//UPnP search
	GetAlbumByArtist(UpnpMediaBrowser owner, Service service, String containerID, String searchCriteria, String filter, long firstResult, Long maxResults, SortCriterion[] orderBy, MediaObject listener, 
			Device device, 
			Vector items,	
			Intent broadcastIntent, long startIndex,
			AndroidUpnpService upnpService, MediaType mediaType) {
		super(service, containerID, searchCriteria, filter, firstResult, maxResults, orderBy);
        this.owner = owner;
		this.listener = listener;
		this.device = device;
		this.items = items;
		this.broadcastIntent = broadcastIntent;
		this.startIndex = startIndex;
		this.upnpService = upnpService;
		this.mediaType = mediaType;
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
		
        // Checked first so a listener that is no longer browsable gets no items, broadcasts or
        // further pages.
        if (owner.isBrowsable(listener)) {
			if(didl != null && didl.getContainers()!=null)
			{
		        ListIterator<Container> it = didl.getContainers().listIterator();		        
		        while (it.hasNext()) {
		        	//Creating thread lock
		        	synchronized (this) {
		        		
		    			//MEDIAITEM CONTAINER
		        		Container structItem = it.next();
		        		UpnpEntry album = new UpnpEntry(structItem, device);
		        		// Suffixing the server name, so that Blue becomes Blue (Server A), lets
		        		// same-titled albums from different servers be told apart in the merged
		        		// list.
		        		album.setTitle(album.getTitle()+" ("+this.device.getDetails().getFriendlyName()+")");
		        	
		        		items.add(album);
		        		this.listener.favorite = true;
				    }	
		        }
								
				try {					
					// NumberReturned and TotalMatches come back as strings; a non-numeric value
					// lands in the NumberFormatException branch, which broadcasts and reports 0.
					int numberReturned = Integer.parseInt(arg0.getOutput("NumberReturned").toString());
					int totalMatches = Integer.parseInt(arg0.getOutput("TotalMatches").toString());	
					
					//SORT BEFORE DISPLAY
					Collections.sort(items, ResultComparators.dateAsc);
					owner.context.sendBroadcast(this.broadcastIntent);
					
					// Example: startIndex 0, 50 returned and 120 total gives a next page from 50,
					// then one from 100; there 100 plus 20 equals 120, so the listener receives
					// 120. The second isBrowsable check keeps a listener that left during this
					// page from getting another page.
					if(startIndex + numberReturned < totalMatches && owner.isBrowsable(listener)) {
						//request the next page
						owner.searchArtist(upnpService, device, items, numberReturned + startIndex, this.mediaType, listener);
					}
					else 
						((PlayerController)this.listener).showError(device.getIdentity().getUdn().getIdentifierString(), totalMatches);

				}catch (NumberFormatException e) {
					// A parse failure broadcasts and then gives the listener its end signal.
					Intent intent = new Intent("No Items");
					owner.context.sendBroadcast(intent);
					((PlayerController)this.listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
				} catch (Exception e) {
					Intent intent = new Intent("Unknown Exception");
					owner.context.sendBroadcast(intent);
					((PlayerController)this.listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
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
			// Lowers this thread's priority before the blocking search so it competes less with
			// foreground work.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			super.run();
		}
		catch (Exception e) {
			// Any exception or out-of-memory error during the search is logged and reported to the
			// listener with a count of 0.
			Logger.logError(">> Exception in run : GetAlbumByArtist");
			((PlayerController)this.listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
		}
		catch (OutOfMemoryError e) {
			Logger.logError(">> OutOfMemory in run : GetAlbumByArtist");
			((PlayerController)this.listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
		}	
	}

}
