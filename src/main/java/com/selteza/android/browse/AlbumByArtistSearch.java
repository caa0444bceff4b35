/*
 * Pages through a UPnP ContentDirectory search for the albums of an artist and turns each returned
 * container into a UpnpEntry. The entries go into a results vector that every page of the search
 * shares. run lowers the thread priority and executes the action, and the library then calls
 * received or failure. After each successful page, received re-sorts the shared vector and
 * broadcasts the caller's intent. It then either starts the next page through
 * UpnpMediaBrowser.searchGenreArtist at the advanced offset or, once all matches are in, passes
 * the total to showError on the media object, which must be a PlayerController and a RootBrowser
 * for the casts to succeed.
 */
package com.selteza.android.browse;

import android.content.Intent;

import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;
import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.helpers.ResultComparators;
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

/**
 * Content directory search that collects the albums of an artist within a genre.
 */
class AlbumByArtistSearch extends Search {

	/**
	 * Its context sends the broadcasts, and its searchGenreArtist issues the next page.
	 */
	final UpnpMediaBrowser browser;
	final MediaObject media;
	final Device device;
	/**
	 * Shared by every page of one search; each page appends to it and re-sorts all of it.
	 */
	final Vector results;
	final Intent intent;
	/**
	 * Offset this page was requested at; adding NumberReturned to it gives the next page's offset.
	 */
	final long offset;
	final AndroidUpnpService upnpService;
	final MediaType mediaType;

	AlbumByArtistSearch(final UpnpMediaBrowser browser,
			Service contentDirectoryService, String containerId,
			String searchCriteria, String filterCriteria,
			long initialOffset, Long desiredCount,
			SortCriterion[] sortCriteria, MediaObject backReference,
			Device device, Vector result, Intent intent,
			long startOffset, AndroidUpnpService upnpService,
			MediaType mediaType) {
		super(contentDirectoryService, containerId, searchCriteria,
				filterCriteria, initialOffset, desiredCount, sortCriteria);
		this.browser = browser;
		this.media = backReference;
		this.device = device;
		this.results = result;
		this.intent = intent;
		this.offset = startOffset;
		this.upnpService = upnpService;
		this.mediaType = mediaType;
	}

	/**
	 * Status changes are ignored.
	 */
	public void updateStatus(Status status) {
	};

	/**
	 * Reports to the media object with a count of 0, then logs and tracks the library's message;
	 * no further page is requested after a failure.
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
		// new entries, no broadcast and no next page.
		if (!browser.isBrowsable(media)) {
			// Media can no longer be browsed; don't add to results.
			return;
		}
		
		if (didl != null && didl.getContainers() != null) {

			ListIterator<Container> it = didl.getContainers()
					.listIterator();

			while (it.hasNext()) {

				synchronized (this) {

					String entry = ((Container) it.next()).getTitle();

					UpnpEntry upnpEntry = new UpnpEntry(null, device);
					upnpEntry.setFlowPath(BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM);
					// Extends the parent's criteria from notifyListeners with an album clause. For
					// example, parent criteria P and title Blue give P and upnp:album = "Blue".
					// The title is inserted exactly as the server returned it.
					upnpEntry.setId(((com.selteza.android.structure.RootBrowser) media).notifyListeners()
							+ " and upnp:album = \"" + entry + "\"");
					upnpEntry.setTitle(entry);
					results.add(upnpEntry);
					media.favorite = true;
				}
			}

			try {
				int numberReturned = Integer.parseInt(actionInvocation.getOutput(
						"NumberReturned").toString());
				int total = Integer.parseInt(actionInvocation.getOutput(
						"TotalMatches").toString());
				
				// The whole vector is re-sorted with ResultComparators.dateAsc after every page,
				// so new entries are merged with those of earlier pages.
				Collections.sort(results, ResultComparators.dateAsc);

				browser.context.sendBroadcast(intent);

				// Example: offset 0, 50 returned, 120 total gives a next page at 50, then at 100.
				// At 100 plus 20 the sum equals 120, so paging stops and showError gets 120.
				// Browsability is checked again so no page is requested for a media object that
				// stopped being browsable meanwhile.
				if ((offset + numberReturned) < total && browser.isBrowsable(media)) {
					browser.searchGenreArtist(upnpService, device,
							results, offset + numberReturned, mediaType, media);
				} else {
					((PlayerController) media).showError(device
							.getIdentity().getUdn().getIdentifierString(),
							total);
				}
			} catch (NumberFormatException nfe) {
				// Non-numeric paging counts end the search with a No Items broadcast; entries
				// already added stay in the vector.
				Intent quit = new Intent("No Items");
				browser.context.sendBroadcast(quit);
			} catch (Exception e) {
				// Any other exception while reading the counts, sorting or requesting the next
				// page ends the search with this broadcast.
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
			// Exceptions escaping the request are reported like a failure, with a count of 0.
			Logger.logError(">> Exception in run : GetAlbumByArtistByGenre");
			((PlayerController) media).showError(device
					.getIdentity().getUdn().getIdentifierString(),
					0);
		}catch (OutOfMemoryError eme){
			// OutOfMemoryError is also caught and reported the same way, so it does not propagate
			// out of this thread.
			Logger.logError(">> OutOfMemory in run : GetAlbumByArtistByGenre");
			((PlayerController) media).showError(device
					.getIdentity().getUdn().getIdentifierString(),
					0);
		}
	}
}
