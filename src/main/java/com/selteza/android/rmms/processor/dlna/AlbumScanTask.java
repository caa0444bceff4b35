package com.selteza.android.rmms.processor.dlna;

import android.content.Context;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.mediatype.MediaTypeMapper;
import com.selteza.android.rmms.query.QueryCommand;
import com.selteza.android.rmms.request.SourceScanTask;
import com.selteza.android.structure.DlnaServer;
import com.selteza.android.structure.MediaObject;

import java.util.ArrayList;
import java.util.Vector;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.SortCriterion;

/**
 *         Scans a DLNA server album by album and reports the items of each album.
 */
public class AlbumScanTask implements Job {

	/** The cancelled. */
	private volatile boolean cancelled = false;

	/** The request. */
	private QueryCommand request;

	/** The current album title. */
	String currentAlbumTitle = null;

	/**
	 * Instantiates a new album scan task.
	 *
	 * @param request the request
	 */
	public AlbumScanTask(QueryCommand request) {
		this.request = request;
	}

	/*
	 * (non-Javadoc)
	 * @see com.selteza.android.rmms.processor.dlna.Job#getRequest()
	 */
	@Override
	public QueryCommand getRequest() {
		return request;
	}

	/**
	 * Search albums.
	 *
	 * @param upnpService the upnp service
	 * @param device the device
	 * @param container the container
	 * @param start the start
	 * @param mediaType the media type
	 * @return the scan progress
	 */
	public ScanProgress searchAlbums(
			AndroidUpnpService upnpService,
			Device device,
			Vector <DIDLObject> container,
			long start,
			MediaType mediaType) {
		// A fresh progress object is returned. If no callback fills it, nextIndex and total stay
		// 0, and the caller's paging loop stops.
		ScanProgress progress = new ScanProgress();

		if (device == null || !(device.hasServices())) {
			Logger.logError("No services to browse through");
			return progress;
		}

		for (Service service : device.getServices()) {
			if (service.getServiceType().getType().equals("ContentDirectory")) {

				if (service.getAction("Search") == null) {
					Logger.logInfo(device.getDisplayString()
							+ " cannot be scanned because it does not implement the search action.");
					return progress;
				}

				String criteria = null;

				// Any other media type leaves criteria null, and it is passed on as null.
				switch (mediaType) {

				case AUDIO:
					criteria = "upnp:class derivedfrom \"object.container.album.musicAlbum\"";
					break;
				case PICTURE:
					criteria = "upnp:class derivedfrom \"object.container.album.photoAlbum\"";
					break;
				case VIDEO:
					criteria = "upnp:class derivedfrom \"object.container.album.videoAlbum\"";
					break;
				default:
					break;

				}

				try {

					// Searches the whole tree from root "0" for album containers, 20 per page.
					// Found albums are appended to container, and paging state is written into
					// progress.
					ActionCallback callback = new SearchContainersCallback (
							this,
							service,
							"0",
							criteria,
							"*",
							start,
							20L,
							new SortCriterion[] { MediaConstants.DEFAULT_SORT },
							container, progress, start);

					// run executes the action on the calling thread, so progress is filled when
					// this returns.
					callback.setControlPoint(upnpService.getControlPoint());
					callback.run();

				} catch (IllegalArgumentException ex) {

					// Errors are only logged, and the progress is returned as far as the callback
					// filled it.
					Logger.logWarning("Bad implementation of DLNA search on server?",
							ex);

				} catch (Exception ex) {

					Logger.logWarning("Cling error in getAllAlbums", ex);
				}
			}
		}
		return progress;
	}

	/**
	 * Search items.
	 *
	 * @param upnpService the upnp service
	 * @param device the device
	 * @param container the container
	 * @param items the items
	 * @param start the start
	 * @return the scan progress
	 */
	public ScanProgress searchItems(AndroidUpnpService upnpService,
			Device device,
			DIDLObject container,
			Vector <MediaObject> items,
			long start) {

		// Fresh paging state for this call. It stays at 0/0 when nothing is browsed.
		ScanProgress progress = new ScanProgress();

		if (device == null || !(device.hasServices())) {
			return progress;
		}

		for (Service service : device.getServices()) {
			if (service.getServiceType().getType().equals("ContentDirectory")) {

				if (service.getAction("Search") == null) {

					Logger.logInfo(
							device.getDisplayString() +
							" cannot be scanned because it does not implement the search action.");

					return progress;
				}

				String objectId = "0";

				SortCriterion[] criterions = new SortCriterion[] { MediaConstants.DEFAULT_SORT };

				// A null container, or one without an ID, browses the root "0" instead.
				if (container != null && container.getId() != null) {

					objectId = container.getId();	

					// Music albums are sorted by track number first.
					if (container.getClazz().getValue()
							.contains("object.container.album.musicAlbum")) {
						criterions = new SortCriterion[] {
								new SortCriterion("+upnp:originalTrackNumber"),
										MediaConstants.DEFAULT_SORT };
					} else {
						criterions = new SortCriterion[] { MediaConstants.DEFAULT_SORT };
					}
				}
				try {
					// Browses the direct children of the album, 20 per page. Converted items are
					// appended to items.
					ActionCallback callback = new BrowseItemsCallback(
							this,
							service,
							objectId,
							BrowseFlag.DIRECT_CHILDREN,
							"*",
							start,
							20L,
							criterions,
							device,
							items, progress, start);

					callback.setControlPoint(upnpService.getControlPoint());
					callback.run();

				} catch (IllegalArgumentException ex) {

					Logger.logWarning(
							"Bad implementation of DLNA search on server?",
							ex);

				} catch (Exception ex) {

					Logger.logWarning("Cling error in browseContainer",
									 ex);
				}
			}
		}
		return progress;
	}

	/*
	 * (non-Javadoc)
	 * @see com.selteza.android.rmms.processor.dlna.Job#execute(android.content.Context)
	 */
	@Override
	public void execute(Context context) {
		
		// Callback onStart that task has started.
		request.getListener().onStart(request.getUuid());
		
		SourceScanTask task;
		
		try {
		    
		    task = (SourceScanTask) request.getCommand();
		
        } catch (ClassCastException ex) {
            
            request.getListener().onError(request.getUuid());
            return;
        }
		
		Logger.logDebug("About to execute " + task);

		

		// Abort now if we've been cancelled prematurely.
		if (cancelled) {
			request.getListener().onCancelled(request.getUuid());
			return;
		}

		AndroidUpnpService upnpService = DeviceManager.getInstance(false)
				.getUpnpService();

		Vector<MediaObject> items = new Vector<MediaObject>();

		Vector<DIDLObject> container = new Vector<DIDLObject>();

		// The scan state decides which album class is searched for.
		MediaType mediaType = MediaTypeMapper.toStoreKind(task.getState());

		ScanProgress albumList =
				
				searchAlbums(
				        upnpService,
				        ((DlnaServer) task.getSource()).getDevice(),
				        container,
						0, mediaType);

		if (cancelled) {
			request.getListener().onCancelled(request.getUuid());
			return;
		}
		
		// Pages through the albums until nextIndex reaches the total the server reported.
		while (!( albumList.nextIndex >= albumList.total)) {
			albumList =
				searchAlbums(upnpService,
						((DlnaServer) task.getSource()).getDevice(),
						container, 
						albumList.nextIndex,
						mediaType);

			if (cancelled) {
				request.getListener().onCancelled(request.getUuid());
				return;
			}
		}

		Logger.logVerbose("How many albums do I have ? "
				+ container.size());

		// albumNumber is the 1-based number of the album being scanned, and albumCount is the
		// album count. They are reported as progress.
		int albumNumber = 0;
		int albumCount = container.size();

		for (final DIDLObject didl : container) {

			albumNumber++;
			// Holds the title of the album currently being scanned.
			currentAlbumTitle = didl.getTitle();
			ScanProgress itemList = searchItems(upnpService,
					((DlnaServer) task.getSource()).getDevice(), 
					didl,
					items, 
					0);

			Logger.logVerbose("How many items do I have ? "
					+ items.size());

			// One report per page, sent even when the page is empty. A copy is sent because items
			// is cleared right after.
			request.getListener().onReceive(
					request.getUuid(),
					new ArrayList(items),
					albumNumber,
					albumCount);
			
			if (cancelled) {
				request.getListener().onCancelled(request.getUuid());
				return;
			}
			
			// Empty as soon as possible.
			items.clear();
			
			// Get additional items per album.
			while (!( itemList.nextIndex >= itemList.total)) {
				itemList =
					searchItems(upnpService,
							((DlnaServer) task.getSource()).getDevice(), 
							didl, 
							items, itemList.nextIndex);

				Logger.logVerbose("How many items do I have ? "
						+ items.size());

				request.getListener().onReceive(request.getUuid(),
						new ArrayList(items),
						albumNumber,
						albumCount);
				
				if (cancelled) {
					request.getListener().onCancelled(request.getUuid());
					return;
				}
				
				// Empty as soon as possible.
				items.clear();
			}
		}
		
		request.getListener().onComplete(request.getUuid());
	}

	/*
	 * (non-Javadoc)
	 * @see com.selteza.android.rmms.processor.dlna.Job#cancel()
	 */
	@Override
	public void cancel() {
		cancelled = true;
	}

	/**
	 *         Paging state of a search or browse request.
	 */
	class ScanProgress {

		/** The next index. */
		int nextIndex = 0;

		/** The page start. */
		int pageStart = 0;

		/** The total. */
		int total = 0;

		private ScanProgress() {
		}
	}
}
