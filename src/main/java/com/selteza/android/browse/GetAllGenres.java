/*
 * Runs a ContentDirectory Search for genre containers and turns each title into a RootBrowser
 * genre entry. The entry's id is a ready-made upnp:genre search criterion, and new entries are
 * appended to a list shared by all pages. After each page the list is sorted and progress is
 * broadcast. Then searchGenres fetches the next page with the same list, or the listener's
 * showError receives the total. escapeCriteriaValue lets a title containing quotes or backslashes
 * sit between double quotes in that criterion.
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

class GetAllGenres extends Search {
	
	final UpnpMediaBrowser owner;
	final MediaObject listener;
	final Device device;
	final MediaType mediaType;
	/**
	 * Shared across pages; each follow-up search appends to this Vector.
	 */
	final Vector genres;
	final Intent broadcastIntent;
	final long startIndex;
	final AndroidUpnpService upnpService;

	//UPnP search
	GetAllGenres(UpnpMediaBrowser owner, Service service, String containerID, String searchCriteria, String filter, long firstResult, Long maxResults, SortCriterion[] orderBy, MediaObject listener, 
			Device device,
			MediaType mediaType,
			Vector genres,	
			Intent broadcastIntent, long startIndex,
			AndroidUpnpService upnpService) {
		super(service, containerID, searchCriteria, filter, firstResult, maxResults, orderBy);
        this.owner = owner;
		this.listener = listener;
		this.device = device;
		this.mediaType = mediaType;
		this.genres = genres;
		this.broadcastIntent = broadcastIntent;
		this.startIndex = startIndex;
		this.upnpService = upnpService;
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {
		((PlayerController)this.listener).showError(this.device.getIdentity().getUdn().getIdentifierString(), 0);
		Logger.logError(defaultMsg);
		AnalyticsTracker.trackDlnaError(defaultMsg);
	}

	@Override
	public void received(ActionInvocation arg0,
			DIDLContent didl) {
		
        // No entries, broadcasts or next pages once the listener stops being browsable.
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
		    			
		    			RootBrowser rootItem = new RootBrowser(this.mediaType, itemTitle, ItemKind.GENRE);
		        	
						// A genre already present, as judged by RootBrowser equality, is skipped
						// and leaves the favorite flag unchanged.
						if(!genres.contains(rootItem)) 
						{
							this.listener.favorite = true;
							rootItem.setFlowPath(BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE);
							// Example: the title Rock "n" Roll gives the id upnp:genre = "Rock
							// \"n\" Roll", while the url keeps the unescaped title.
							rootItem.setId("upnp:genre = \"" + escapeCriteriaValue(itemTitle) + "\"");
							rootItem.setUrl(itemTitle);
							genres.add(rootItem);
						}
				    }	
		        }
								
		        //SEND PROGRESS
				try {					
					// Unparseable counts send only a broadcast; the listener is not called and no
					// page follows.
					int numberReturned = Integer.parseInt(arg0.getOutput("NumberReturned").toString());
					int totalMatches = Integer.parseInt(arg0.getOutput("TotalMatches").toString());	
					
					//SORT BEFORE DISPLAY
					Collections.sort(genres, ResultComparators.dateAsc);
					owner.context.sendBroadcast(this.broadcastIntent);
					
					// Example: startIndex 0, 40 returned and 40 total gives 40, which is not below
					// 40, so no further page follows and the listener gets 40.
					if(startIndex + numberReturned < totalMatches && owner.isBrowsable(listener)) {
						//request the next page
						owner.searchGenres(upnpService, device, genres, numberReturned + startIndex, mediaType, listener);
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

	/**
	 * Backslashes are doubled before quotes get a backslash prefix, so the backslash added for a
	 * quote is not doubled again; for example, a\b"c becomes a\\b\"c, and null stays null.
	 */
	static String escapeCriteriaValue(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	@Override
	public void updateStatus(Status arg0) {
		
	}
	
	@Override
	public void run() {
		try {
			// Background priority for the blocking search; exceptions and out-of-memory errors are
			// logged and reported with a count of 0.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			super.run();
		}
		catch (Exception e) {
			Logger.logError(">> Exception in run : GetAllGenres");
			((PlayerController)this.listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
		}
		catch (OutOfMemoryError e) {
			Logger.logError(">> OutOfMemory in run : GetAllGenres");
			((PlayerController)this.listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
		}	
	}
}
