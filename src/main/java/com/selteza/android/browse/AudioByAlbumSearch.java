/*
 * Pages through a UPnP ContentDirectory search for the tracks of an album and wraps each audio
 * item in a MediaItemDLNAAudio. The tracks go into a results vector that every page shares, and
 * tracks of media type AUDIO are also queued in BrowsingManager. The library calls received or
 * failure after run executes the action. Each successful page broadcasts the caller's intent, then
 * either requests the next page through UpnpMediaBrowser.searchGenreArtistAlbum or passes the
 * total to showError on the media object, which must be a PlayerController.
 */
package com.selteza.android.browse;

import android.content.Intent;

import com.selteza.android.browsing.BrowsingManager;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;
import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.MediaItemDLNAAudio;
import com.selteza.android.structure.MediaObject;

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
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.Item;

/**
 * Content directory search that collects the audio tracks of an album.
 */
class AudioByAlbumSearch extends Search {

	final UpnpMediaBrowser browser;
	final MediaObject media;
	final Device device;
	/**
	 * Shared by every page of one search; tracks are appended in the order the server returns
	 * them.
	 */
	final Vector results;
	final Intent intent;
	/**
	 * Offset this page was requested at; adding NumberReturned to it gives the next page's offset.
	 */
	final long offset;
	final AndroidUpnpService upnpService;

	AudioByAlbumSearch(final UpnpMediaBrowser browser,
			Service contentDirectoryService, String containerId,
			String searchCriteria, String filterCriteria,
			long initialOffset, Long desiredCount,
			SortCriterion[] sortCriteria, MediaObject backReference,
			Device device, Vector result, Intent intent, long startOffset,
			AndroidUpnpService upnpService) {
		super(contentDirectoryService, containerId, searchCriteria,
				filterCriteria, initialOffset, desiredCount, sortCriteria);
		this.browser = browser;
		this.media = backReference;
		this.device = device;
		this.results = result;
		this.intent = intent;
		this.offset = startOffset;
		this.upnpService = upnpService;
	}

	/**
	 * Status changes are ignored.
	 */
	public void updateStatus(Status status) {
	};

	/**
	 * Reports to the media object with a count of 0, then logs and tracks the library's message;
	 * no further page is requested.
	 */
	public void failure(ActionInvocation invocation, UpnpResponse response,
			String defaultMsg) {

		((PlayerController) media).showError(device.getIdentity().getUdn()
				.getIdentifierString(), 0);
		Logger.logError(defaultMsg);
		AnalyticsTracker.trackDlnaError(defaultMsg);
	};

	public void received(final ActionInvocation actionInvocation,
			final DIDLContent didl) {

		// Checked before anything is added, so a media object that is no longer browsable gets no
		// new tracks, no queueing and no next page.
		if (!browser.isBrowsable(media)) {
			// Media can no longer be browsed; don't add to results.
			return;
		}
		
		// Only items are read; any containers in the response are ignored.
		if (didl != null && didl.getItems() != null) {

			ListIterator<Item> it = didl.getItems().listIterator();

			while (it.hasNext()) {

				synchronized (this) {
					Item item = it.next();
					// Keeps items whose UPnP class contains the audio item class string, so
					// subclasses such as object.item.audioItem.musicTrack pass while image or
					// video items are skipped.
					if (item.getClazz().getValue()
							.contains(AudioItem.CLASS.getValue())) {
						// Items the parser produced as a plain Item are wrapped in a new
						// AudioItem, so MediaItemDLNAAudio always receives that type.
						MediaItemDLNAAudio track = new MediaItemDLNAAudio(
								item instanceof AudioItem ? (AudioItem) item
										: new AudioItem(item));
						if (track != null) {
							results.add(track);
							media.favorite = true;
							
							// Every accepted track goes into results, but only tracks whose media
							// type is AUDIO are also queued under the media object's parcel UUID.
							if (track.getMediaType() == MediaType.AUDIO) {
								BrowsingManager.enqueue(media.getParcelUuid(), track);
							}
						}
					}
				}
			}

			try {
				int numberReturned = Integer.parseInt(actionInvocation.getOutput(
						"NumberReturned").toString());
				int total = Integer.parseInt(actionInvocation.getOutput(
						"TotalMatches").toString());

				// Unlike the artist and album searches, the results are not re-sorted, so tracks
				// stay in server order across pages.
				browser.context.sendBroadcast(intent);

				if ((offset + numberReturned) < total && browser.isBrowsable(media)) {
					// Example: offset 0, 25 returned, 30 total gives a next page at 25. That page
					// returns 5, so 25 plus 5 equals 30, paging stops and showError gets 30. This
					// search takes no media type.
					browser.searchGenreArtistAlbum(upnpService, device, results,
							offset + numberReturned, media);
				} else {
					((PlayerController) media).showError(device
							.getIdentity().getUdn().getIdentifierString(),
							total);
				}
			} catch (NumberFormatException nfe) {
				// Non-numeric paging counts end the search with a No Items broadcast; tracks
				// already added and queued remain.
				Intent quit = new Intent("No Items");
				browser.context.sendBroadcast(quit);
			} catch (Exception e) {
				// Any other exception while reading the counts or requesting the next page ends
				// the search with this broadcast.
				Intent quit = new Intent("Unknown Exception");
				browser.context.sendBroadcast(quit);
			}
		}
	}

	@Override
	public void run() {
		try{
			// Set before super.run sends the request and dispatches the response to received or
			// failure.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			super.run();
		}catch (Exception e){
			// Exceptions escaping the request are reported with a count of 0.
			Logger.logError(">> Exception in run : GetAudioByAlbumByArtistByGenre");
			((PlayerController) media).showError(device
					.getIdentity().getUdn().getIdentifierString(),
					0);
		}catch (OutOfMemoryError eme){
			// OutOfMemoryError is also caught and reported the same way, so it does not propagate
			// out of this thread.
			Logger.logError(">> OutOfMemory in run : GetAudioByAlbumByArtistByGenre");
			((PlayerController) media).showError(device
					.getIdentity().getUdn().getIdentifierString(),
					0);
		}
	}
}
