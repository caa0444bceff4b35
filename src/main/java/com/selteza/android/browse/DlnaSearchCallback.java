/*
 * Handles one page of a UPnP ContentDirectory search against a DLNA device and turns the returned
 * DIDL items or containers into media objects in a shared results vector. received builds items by
 * UPnP class, flags the parent MediaObject and queues each item for browsing or playback. It then
 * sorts the vector, broadcasts the intent, and either asks searchByType for the next page at
 * offset plus NumberReturned or reports the total through showError. Failures and exceptions
 * thrown while running report a count of 0.
 */
package com.selteza.android.browse;

import android.content.Intent;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.helpers.ResultComparators;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.structure.MediaItemDLNA;
import com.selteza.android.structure.MediaItemDLNAAudio;
import com.selteza.android.structure.MediaItemDLNAImage;
import com.selteza.android.structure.MediaItemDLNAVideo;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.UpnpEntry;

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
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.VideoItem;

class DlnaSearchCallback extends Search {
	final UpnpMediaBrowser source;
	final MediaObject item;
	final Device device;
	final MediaType mediaType;
	/**
	 * Shared across every page of one search; each page appends to it and sorts it again by date.
	 */
	final Vector results;
	final Intent intent;
	/**
	 * Index of the first result requested for this page; the next page starts at offset plus
	 * NumberReturned.
	 */
	final long offset;
	final AndroidUpnpService upnpService;

	DlnaSearchCallback(UpnpMediaBrowser source, Service service, String containerId, String searchTitle, String filter, final long firstResult,
			final Long maxResults, SortCriterion[] orderBy, MediaObject item, Device device, MediaType mediaType, Vector results, Intent intent, long offset, AndroidUpnpService upnpService) {
		super(service, containerId, searchTitle, filter, firstResult, maxResults, orderBy);
		this.source 	= source;
		this.item		= item;
		this.device 	= device;
		this.mediaType  = mediaType;
		this.results	= results;
		this.intent		= intent;
		this.offset 	= offset;
		this.upnpService = upnpService;
	}

	@Override
	public void updateStatus(Status status) {
	}

	/**
	 * A failed action ends paging, because no further page is requested from here.
	 */
	@Override
	public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
		((PlayerController)item).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
		Logger.logError(message);
		AnalyticsTracker.trackDlnaError(message);
	}

	// Creates a MediaItemDLNA for each result according to its UPnP class,
	// or a playlist entry for each container when browsing playlists
	@Override
	public void received(ActionInvocation invocation, DIDLContent content) {
		// Drops the whole page once isBrowsable(item) is false, with no broadcast and no next
		// page.
		if (!source.isBrowsable(item)) return;
		
		// Media types other than these four fall through the switch, so nothing is added or
		// broadcast.
		switch(mediaType) {
			case AUDIO:
			case PICTURE:
			case VIDEO:
				if(content != null && content.getItems() != null){
					ListIterator<org.jupnp.support.model.item.Item> itemIterator = content.getItems().listIterator();
					while(itemIterator.hasNext()){
						synchronized (this) {
							org.jupnp.support.model.item.Item didlItem = itemIterator.next();
							String itemClass = didlItem.getClazz().getValue();
							MediaItemDLNA mediaItem = null;
							// Matching uses contains on the class string, so subclasses match too:
							// object.item.imageItem.photo contains object.item.imageItem and is
							// built as an image. Image is tested before video and audio, and an
							// item matching none leaves mediaItem null and is skipped.
							if(itemClass.contains(ImageItem.CLASS.getValue())){
								mediaItem = new MediaItemDLNAImage((ImageItem)didlItem);
								mediaItem.loadThumbnail();
							} 
							else if(itemClass.contains(VideoItem.CLASS.getValue())){
								mediaItem = new MediaItemDLNAVideo((VideoItem)didlItem);
								mediaItem.loadThumbnail();
							} 
							else if(itemClass.contains(AudioItem.CLASS.getValue())){
								mediaItem = new MediaItemDLNAAudio((AudioItem)didlItem);
							}

							if (mediaItem != null) {
								results.add(mediaItem);
								// Dispatches on the built item's type. Audio and picture items go
								// to BrowsingManager under the parent's parcel UUID, video items
								// go to the source's playback queue, and each type sets a
								// different flag on the parent.
								switch(mediaItem.getMediaType()) {
									case AUDIO:
										item.favorite = true;	
										BrowsingManager.enqueue(item.getParcelUuid(), mediaItem);
										break;
									case PICTURE:
										item.selectable = true;
										BrowsingManager.enqueue(item.getParcelUuid(), mediaItem);
										break;
									case VIDEO:
										item.playable = true;
										source.playback.enqueue(mediaItem, item.getParcelUuid());
										break;
								}
							}
						}
					}

					try {
						// Paging example: offset 0 with NumberReturned 25 and TotalMatches 60
						// requests offset 25, then offset 50. That page returns 10, and 50 + 10 is
						// not below 60, so paging ends and 60 is passed to showError. Sorting and
						// broadcasting happen after every page, so listeners see a growing,
						// date-ordered list.
						int numberReturned 	= Integer.parseInt(invocation.getOutput("NumberReturned").toString());
						int totalMatches	= Integer.parseInt(invocation.getOutput("TotalMatches").toString());		
						java.util.Collections.sort(results, ResultComparators.dateAsc);
						source.context.sendBroadcast(intent);
						if((offset + numberReturned) < totalMatches && source.isBrowsable(item)) {
							source.searchByType(upnpService, device, results, offset + numberReturned, mediaType, item);
						}
						else {
							((PlayerController)item).showError(device.getIdentity().getUdn().getIdentifierString(), totalMatches);
						 }
					 }
					 catch(java.lang.NumberFormatException nfe) {
						// Non-numeric output values broadcast No Items, and any other exception in
						// this block broadcasts Unknown Exception; neither case requests another
						// page.
						Intent no_items_intent = new Intent("No Items");
						source.context.sendBroadcast(no_items_intent);
					 }
					 catch(Exception e) {
						Intent no_items_intent = new Intent("Unknown Exception");
						source.context.sendBroadcast(no_items_intent);
					 }
				}
				break;
			// Only containers are read here. Each becomes a PLAYLIST UpnpEntry, and any items in
			// the page are ignored.
			case PLAYLIST:
				if(content != null && content.getContainers() != null){
					ListIterator<Container> containerIterator = content.getContainers().listIterator();
					while(containerIterator.hasNext()){
						synchronized (this) {
							Container container = containerIterator.next();
							UpnpEntry playlistEntry = new UpnpEntry(container, device, null, ItemKind.PLAYLIST);
							results.add(playlistEntry);
							item.favorite = true;
						}
					}

					try {
						int numberReturned 	= Integer.parseInt(invocation.getOutput("NumberReturned").toString());
						int totalMatches	= Integer.parseInt(invocation.getOutput("TotalMatches").toString());		
						java.util.Collections.sort(results, ResultComparators.dateAsc);
						source.context.sendBroadcast(intent);
						// Unlike the media branch, this does not recheck isBrowsable before
						// requesting the next page, though the check at the top of received still
						// applies when that page arrives.
						if((offset + numberReturned) < totalMatches) {
							source.searchByType(upnpService, device, results, offset + numberReturned, mediaType, item);
						}
						else {
							((PlayerController)item).showError(device.getIdentity().getUdn().getIdentifierString(), totalMatches);
						 }
					 }
					 catch(java.lang.NumberFormatException nfe) {
						Intent no_items_intent = new Intent("No Items");
						source.context.sendBroadcast(no_items_intent);
					 }
					 catch(Exception e) {
						Intent no_items_intent = new Intent("Unknown Exception");
						source.context.sendBroadcast(no_items_intent);
					 }
				}
				break;
		}
	}	

	@Override
	public void run() {
		try {
			// Lowers this thread's priority before super.run() performs the search, which then
			// leads to received or failure.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			super.run();
		} catch (Exception e) {
			Logger.logError(">> Exception in run : getAllItemsBlocking");
			((PlayerController)item).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
		} catch (OutOfMemoryError e) {
			Logger.logError(">> OutOfMemory in run : getAllItemsBlocking");
			((PlayerController)item).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
		}
	}
}
