/*
 * Runs a ContentDirectory Search and keeps the returned items that match the listener's media
 * type. Image items become MediaItemDLNAImage entries handed to BrowsingManager, and video items
 * become MediaItemDLNAVideo entries handed to the owner's playback queue, each with its thumbnail
 * loaded. Every add requires ProcessedIdRegistry to still hold the key sourceKey->targetKey; once
 * that key is gone the callback returns at once. Pages share one list, which is sorted with
 * valueDesc after each page and followed by a progress broadcast, and searchByDate fetches further
 * pages until the total is reached.
 */
package com.selteza.android.browse;

import android.content.Intent;
import android.os.Process;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.helpers.ResultComparators;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.MediaItemDLNA;
import com.selteza.android.structure.MediaItemDLNAImage;
import com.selteza.android.structure.MediaItemDLNAVideo;
import com.selteza.android.structure.MediaObject;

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
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.VideoItem;

class GetPhotosWithinDateRange extends Search {
    final UpnpMediaBrowser owner;
	final MediaObject listener;
	final Device device;
	/**
	 * Accumulates items across pages; each follow-up searchByDate call receives this same Vector.
	 */
	final Vector items;
	/**
	 * sourceKey and targetKey form the registry key source->target, so a and b give a->b; that key
	 * is checked before every add and again on the last page.
	 */
	final String sourceKey;
	final String targetKey;
	final Intent broadcastIntent;
	final long startIndex;
	final AndroidUpnpService upnpService;

	GetPhotosWithinDateRange(UpnpMediaBrowser owner, Service service, String containerID, String searchCriteria, String filter, long firstResult, Long maxResults, SortCriterion[] orderBy,
							 MediaObject listener, Device device,
							 String sourceKey, String targetKey, Vector items,
							 Intent broadcastIntent, long startIndex,
							 AndroidUpnpService upnpService) {
		super(service, containerID, searchCriteria, filter, firstResult, maxResults, orderBy);
        this.owner = owner;
		this.listener = listener;
		this.device = device;
		this.sourceKey = sourceKey;
		this.targetKey = targetKey;
		this.items = items;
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
	public void received(ActionInvocation actionInvocation,
			DIDLContent didl) {
        if (owner.isBrowsable(listener)) {
			// Only DIDL items are read here; containers in the response are ignored.
			if(didl != null && didl.getItems()!=null)
			{
		        ListIterator<Item> it = didl.getItems().listIterator();
		        while (it.hasNext()) {
		        	
		        	//Creating thread lock
		        	synchronized (this) {
		        		Item structItem = it.next();
		        		// UPnP class values are dotted and hierarchical, so contains also accepts
		        		// subclasses such as a photo under the image item class.
		        		String type = structItem.getClazz().getValue();
		        		MediaItemDLNA mediaItem = null;
		        		// An item whose class does not match the listener's type, or a listener of
		        		// any other type, leaves mediaItem null and is skipped without touching
		        		// the list.
		        		switch (this.listener.getMediaType()) {
		        		case PICTURE:
		        			if(type.contains(ImageItem.CLASS.getValue()))
		        			{
		        				mediaItem = new MediaItemDLNAImage((ImageItem)structItem);
		        				mediaItem.loadThumbnail();
		        			}
		        			if(mediaItem!=null)
		        			{
		        				// If the key has left the registry, returning here skips the rest
		        				// of this page, the sort, the broadcast and any next page.
		        				if(ProcessedIdRegistry.contains(sourceKey+"->"+targetKey))
		        				{
		        					items.add(mediaItem);
		        					this.listener.selectable = true;
		        					BrowsingManager.enqueue(listener.getParcelUuid(), mediaItem);
		        				}
		        				else
		        					return;
		        			}
		        			break;
		        		case VIDEO:
		        			if(type.contains(VideoItem.CLASS.getValue()))
		        			{
		        				mediaItem = new MediaItemDLNAVideo((VideoItem)structItem);
		        				mediaItem.loadThumbnail();
		        			}
		        			if(mediaItem!=null)
		        			{
		        				if(ProcessedIdRegistry.contains(sourceKey+"->"+targetKey))
		        				{
		        					items.add(mediaItem);
		        					this.listener.playable = true;
		        					// The cast holds because mediaItem was built as a
		        					// MediaItemDLNAVideo just above.
		        					owner.playback.enqueue((MediaItemDLNAVideo)mediaItem, listener.getParcelUuid());
		        				}
		        				else
		        					return;
		        			}
		        			break;
		        		default:
		        			break;
		        		}
		        	}
		        }
				
		        //SEND PROGRESS
				try {
					int numberReturned = Integer.parseInt(actionInvocation.getOutput("NumberReturned").toString());
					int totalMatches = Integer.parseInt(actionInvocation.getOutput("TotalMatches").toString());
					
					// The whole accumulated list is re-sorted with valueDesc before each progress
					// broadcast.
					Collections.sort(items, ResultComparators.valueDesc);
					owner.context.sendBroadcast(this.broadcastIntent);
					
					// Example: startIndex 0, 25 returned and 60 total asks for a page from 25,
					// then one from 50; there 50 plus 10 reaches 60 and the chain ends.
					if(startIndex + numberReturned < totalMatches && owner.isBrowsable(listener)) {
						//request the next page
						owner.searchByDate(upnpService, device, items, numberReturned + startIndex, listener, sourceKey, targetKey);
					}
					else {
						// On the last page the listener gets the total only if the key is still
						// registered; otherwise only a log entry is written.
						if(ProcessedIdRegistry.contains(sourceKey+"->"+targetKey))
							((PlayerController)this.listener).showError(device.getIdentity().getUdn().getIdentifierString(), totalMatches);
						else
							Logger.logError("DLNA thread is not running. "+"("+sourceKey+"->"+targetKey+")");

					}
				}catch (NumberFormatException e) {
					// Unparseable counts send a broadcast only, without calling the listener.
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
	public void run() {
		try {
			// Background priority for the blocking search; exceptions and out-of-memory errors are
			// logged and reported with 0.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			super.run();
		}
		catch (Exception e) {
			Logger.logError(">> Exception in run : GetPhotosWithinDateRange");
			((PlayerController)this.listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
		}
		catch (OutOfMemoryError e) {
			Logger.logError(">> OutOfMemory in run : GetPhotosWithinDateRange");
			((PlayerController)this.listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
		}	
	}

	@Override
	public void updateStatus(Status arg0) {
	}
}
