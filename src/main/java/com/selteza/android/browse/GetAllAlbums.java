/*
 * Runs a ContentDirectory Search for album containers and wraps each one as a UpnpEntry in a list
 * that is passed from page to page. What else happens per album depends on the media type. Audio
 * albums are marked expanded and get a separate AlbumTracksLoader thread that browses their
 * tracks, while pictures and videos only flag the listener as selectable or playable. After each
 * page the list is sorted and the progress intent is broadcast. Then searchAlbums fetches the next
 * page, or the listener's showError receives the total; search failures report 0.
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

class GetAllAlbums extends Search {
	
	final Device device;
	final UpnpMediaBrowser owner;
	final MediaObject listener;
	final MediaType mediaType;
	/**
	 * Accumulates albums across every page; each follow-up search receives this same Vector.
	 */
	final Vector items;
	final Intent broadcastIntent;
	final long startIndex;
	final AndroidUpnpService upnpService;
	
	//UPnP search
	GetAllAlbums(UpnpMediaBrowser owner, Service service, String containerID, String searchCriteria, String filter, long firstResult, Long maxResults, SortCriterion[] orderBy, MediaObject listener, 
			Device device,
			Vector items,	
			MediaType mediaType,
			Intent broadcastIntent, long startIndex, AndroidUpnpService upnpService) {
		super(service, containerID, searchCriteria, filter, firstResult, maxResults, orderBy);
        this.owner = owner;
		this.listener = listener;
		this.device = device;
		this.items = items;
		this.mediaType = mediaType;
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
		
        // Nothing is added, broadcast or requested once the owner no longer considers the listener
        // browsable.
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
		    			items.add(album);
		    			
						// For AUDIO, one thread is started per album in this page, so a page of 50
						// albums starts 50 concurrent track browses alongside the paging itself.
						if (this.mediaType == MediaType.AUDIO) {
							this.listener.favorite = true;
				        	album.setExpanded(true);
				        	// The loader passes the album's object and sub-item list to
				        	// owner.browseContainer starting at index 0, reusing this search's
				        	// device and listener.
				        	Thread albumTracksLoadingThread = new Thread(new AlbumTracksLoader(this, album));
							albumTracksLoadingThread.start();
						} else if (this.mediaType == MediaType.PICTURE) {
							// Pictures and videos get no per-album browse here; only the listener
							// flag changes.
							this.listener.selectable = true;
						} else if (this.mediaType == MediaType.VIDEO) {
							this.listener.playable = true;
						}
				    }	
		        }
								
		        //SEND PROGRESS
				try {					
					// Both counts are parsed from the response strings; a non-numeric value sends
					// a "No Items" broadcast and reports 0 to the listener.
					int numberReturned = Integer.parseInt(arg0.getOutput("NumberReturned").toString());
					int totalMatches = Integer.parseInt(arg0.getOutput("TotalMatches").toString());	
					
					//SORT BEFORE DISPLAY
					Collections.sort(items, ResultComparators.dateAsc);
					owner.context.sendBroadcast(this.broadcastIntent);
					
					// Example: startIndex 50, 50 returned and 130 total gives 100, below 130, so
					// the next page starts at 100; there 30 more make 130, which is not below 130,
					// so showError gets 130.
					if(startIndex + numberReturned < totalMatches && owner.isBrowsable(listener)) {
						//request the next page
						owner.searchAlbums(upnpService, device, items, numberReturned + startIndex, mediaType, listener);
					}
					else 
						((PlayerController)this.listener).showError(device.getIdentity().getUdn().getIdentifierString(), totalMatches);

				}catch (NumberFormatException e) {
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
			// Drops to background priority before the blocking search; exceptions and
			// out-of-memory errors are logged and reported with a count of 0.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			super.run();
		}
		catch (Exception e) {
			Logger.logError(">> Exception in run : GetAllAlbums");
			((PlayerController)this.listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
		}
		catch (OutOfMemoryError e) {
			Logger.logError(">> OutOfMemory in run : GetAllAlbums");
			((PlayerController)this.listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
		}	
	}

}
