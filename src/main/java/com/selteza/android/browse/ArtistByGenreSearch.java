/*
 * Pages through a UPnP ContentDirectory search for the artists of a genre and turns each returned
 * container title into a RootBrowser of kind ARTIST. The entries go into a results vector that
 * every page shares, and titles already present are skipped. The library calls received or failure
 * after run executes the action. Each successful page re-sorts the vector, broadcasts the caller's
 * intent, and then either requests the next page through UpnpMediaBrowser.searchGenre or passes
 * the total to showError on the media object. The media object is cast to PlayerController,
 * RootBrowser and DeviceSource.
 */
package com.selteza.android.browse;

import android.content.Intent;

import com.selteza.android.constants.MediaConstants.ItemKind;
import com.selteza.android.constants.MediaConstants.BrowseRoot;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;
import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.helpers.ResultComparators;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.structure.DeviceSource;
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

/**
 * Content directory search that collects the artists of a genre.
 */
class ArtistByGenreSearch extends Search {

	/**
	 * Its context sends the broadcasts, and its searchGenre issues the next page.
	 */
	final UpnpMediaBrowser browser;
	final MediaObject media;
	final Device device;
	/**
	 * Given to every RootBrowser created here and passed on to the next page's search.
	 */
	final MediaType mediaType;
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

	ArtistByGenreSearch(final UpnpMediaBrowser browser,
			Service contentDirectoryService, String containerId,
			String searchCriteria, String filterCriteria,
			long initialOffset, Long desiredCount,
			SortCriterion[] sortCriteria, MediaObject backReference,
			Device device, MediaType mediaType, Vector result, Intent intent,
			long startOffset, AndroidUpnpService upnpService) {
		super(contentDirectoryService, containerId, searchCriteria,
				filterCriteria, initialOffset, desiredCount, sortCriteria);
		this.browser = browser;
		this.media = backReference;
		this.device = device;
		this.mediaType = mediaType;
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

					// Built before the duplicate check so it can be compared with the entries
					// already collected.
					RootBrowser artistEntry = new RootBrowser(mediaType,
							entry, ItemKind.ARTIST);

					// An artist equal, by RootBrowser equality, to one already in results is
					// dropped, whether it came from this page or an earlier one. favorite is set
					// only when an entry is actually added.
					if (!results.contains(artistEntry)) {
						media.favorite = true;
						artistEntry.setFlowPath(BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST);
						// The artist title passes through GetAllGenres.escapeCriteriaValue before
						// being quoted into the clause appended to the parent's criteria.
						artistEntry.setId(((RootBrowser) media).notifyListeners()
								+ " and upnp:artist = \"" + GetAllGenres.escapeCriteriaValue(entry) + "\"");
						// Joins the media object's path and the raw title with @@; for example,
						// path /music and title Nina give /music@@Nina.
						artistEntry.setUrl(((DeviceSource) media).getPath() + "@@"
								+ entry);
						results.add(artistEntry);
					}
				}
			}

			try {
				int numberReturned = Integer.parseInt(actionInvocation.getOutput(
						"NumberReturned").toString());
				int total = Integer.parseInt(actionInvocation.getOutput(
						"TotalMatches").toString());
				
				// Re-sorting the whole vector with ResultComparators.dateAsc after each page
				// merges the new artists with those of earlier pages.
				Collections.sort(results, ResultComparators.dateAsc);

				browser.context.sendBroadcast(intent);

				// Example: offset 0, 40 returned, 100 total gives further pages at 40 and 80. At
				// 80 plus 20 the sum equals 100, so searchGenre is not called and showError gets
				// 100.
				if ((offset + numberReturned) < total && browser.isBrowsable(media)) {
					browser.searchGenre(upnpService, device, results,
							offset + numberReturned, mediaType, media);
				} else {
					((PlayerController) media).showError(device
							.getIdentity().getUdn().getIdentifierString(),
							total);
				}
			} catch (NumberFormatException nfe) {
				// Non-numeric paging counts end the search with a No Items broadcast; artists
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
			// Exceptions escaping the request are reported with a count of 0.
			Logger.logError(">> Exception in run : GetArtistByGenre");
			((PlayerController) media).showError(device
					.getIdentity().getUdn().getIdentifierString(),
					0);
		}catch (OutOfMemoryError eme){
			// OutOfMemoryError is also caught and reported the same way, so it does not propagate
			// out of this thread.
			Logger.logError(">> OutOfMemory in run : GetArtistByGenre");
			((PlayerController) media).showError(device
					.getIdentity().getUdn().getIdentifierString(),
					0);
		}
	}
}
