/*
 * Runs paged UPnP ContentDirectory Search and Browse actions through the Cling control point and
 * turns each returned DIDL page into app media objects appended to a caller-owned Vector. Each
 * query method finds the device's ContentDirectory services, builds a criteria string, often by
 * appending to the grouping key stored on the parent object, and asks for up to ten results from
 * startingIndex. The received callback converts the page, sorts the whole Vector, broadcasts an
 * update carrying the parent's ID, then either calls the same method again at the next offset or
 * calls sourceCompleted on the parent. continueThread gates every page, and album art is fetched
 * on separate threads through BrowseAlbumArt.
 */
package com.selteza.android.source;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Log;

import com.selteza.android.analytics.AnalyticsTracker;
import com.selteza.android.constants.Constants;
import com.selteza.android.mediaplayer.DLNAHelper;
import com.selteza.android.mediaplayer.interfaces.IMediaContainer;
import com.selteza.android.playback.AudioSInterface;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.structure.MediaContainer;
import com.selteza.android.structure.MediaContainerCombo;
import com.selteza.android.structure.MediaContainerDLNA;
import com.selteza.android.structure.MediaFileDLNA;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.utils.MediaObjectComparator;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.contentdirectory.callback.Browse;
import org.fourthline.cling.support.contentdirectory.callback.Search;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.SortCriterion;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.AudioItem;
import org.fourthline.cling.support.model.item.ImageItem;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.VideoItem;

public class DLNAQueryWrapper {
	/**
	 * Log tag for most messages; the outer catch blocks around execute log under their own literal
	 * tag instead.
	 */
	final String TAG = DLNAQueryWrapper.class.getName();
	/**
	 * Used to send every broadcast and to report DLNA errors to analytics, for the whole life of
	 * this object.
	 */
	Context mContext;
	/**
	 * Taken from the image playback controller in the constructor; the cast there needs image() to
	 * return an ImagePlaybackController.
	 */
	SharedPreferences mPreferences = null;
	/**
	 * Handed to CommonUtils.SortPlaylist once a playlist has finished loading.
	 */
	AudioSInterface audioInt = null;
	/**
	 * Both controllers go to CommonUtils.SortPlaylist together with audioInt.
	 */
	PlaybackManager.PlaybackController imageController = null;
	PlaybackManager.PlaybackController videoController = null;

	/**
	 * All three lookups go through PlaybackManager.getInstance(mContext). If image() returns a
	 * controller of another type, the cast throws ClassCastException and construction fails.
	 */
	public DLNAQueryWrapper(Context context, AudioSInterface audioInter) {
		mContext = context;
		mPreferences = ((PlaybackManager.ImagePlaybackController) PlaybackManager.getInstance(
				mContext).image()).mPreferences;
		audioInt = audioInter;
		imageController = PlaybackManager.getInstance(mContext).image();
		videoController = PlaybackManager.getInstance(mContext).video();
	}

	// --------------------- Top Level Media Browsing ----------------------
	// -------> Start<-----

	@SuppressWarnings("unchecked")
	public void GetAllItems(final AndroidUpnpService upnpservice,
			final Device device, final Vector<MediaObject> items,
			final long startingIndex, final Constants.MEDIA_TYPE mediaType,
			final MediaObject currentMediaObject) {
		// Built once per page request and reused for this page's broadcast; receivers tell which
		// parent changed from the ID extra, which is the parent object's ID, not the device's.
		final Intent intentUpdate = new Intent("Media_object_updated");
		intentUpdate.putExtra("ID", currentMediaObject.getID());
		// A device without services is only logged: no sourceCompleted is sent from this call for
		// it.
		if (device.hasServices()) {
			for (Service service : device.getServices()) {
				// Matching is on the bare type name, so any ContentDirectory version qualifies; a
				// device listing more than one such service gets one independent paged search, and
				// one completion report, per service.
				if (service.getServiceType().getType()
						.equals("ContentDirectory")) {
					final Service cur_service = service;
					String criteria = null;
					// Each media type maps to a derivedfrom filter on upnp:class, so subclasses
					// match too, such as a musicTrack under audioItem. Types not listed leave
					// criteria null.
					switch (mediaType) {
					case AUDIO:
						criteria = "upnp:class derivedfrom \"object.item.audioItem\"";
						break;
					case PICTURE:
						criteria = "upnp:class derivedfrom \"object.item.imageItem\"";
						break;
					case VIDEO:
						criteria = "upnp:class derivedfrom \"object.item.videoItem\"";
						break;
					case PLAYLIST:
						criteria = "upnp:class derivedfrom \"object.container.playlistContainer\"";
						break;
					default:
						break;
					}
					try {
						// Searches from the root container "0" with filter "*" for all properties,
						// at most 10 results from startingIndex, ordered by the shared sort
						// criteria. execute is asynchronous: this method returns at once and the
						// outcome arrives in failure() or received().
						upnpservice.getControlPoint().execute(
								new Search(cur_service, "0", criteria, "*",
										startingIndex, Long.valueOf(10L),
										Constants.SEARCH_DLNA_SORT_CRITERIA) {

									// A failed request counts as a finished source with zero
									// matches, so the parent is not left waiting; the server's
									// message is logged and sent to analytics.
									@Override
									public void failure(
											ActionInvocation invocation,
											UpnpResponse operation, String arg2) {
										((IMediaContainer) currentMediaObject)
												.sourceCompleted(device
														.getIdentity().getUdn()
														.getIdentifierString(),
														0);
										// The error text from the server is logged as given.
										Log.e(TAG, arg2);
										AnalyticsTracker.trackDLNAError(mContext,arg2);
									}

									@Override
									public void received(
											final ActionInvocation actionInvocation,
											final DIDLContent didl) {

										// Stops with no broadcast and no completion report when
										// the parent is no longer loading, or the page has no DIDL
										// content or no item list.
										if (!continueThread(currentMediaObject)
												|| didl == null
												|| didl.getItems() == null)
											return;
										ListIterator<Item> listIterator = didl
												.getItems().listIterator();
										while (listIterator.hasNext()) {
											// Locks this callback object, not the shared Vector;
											// Vector's own add is synchronized on the Vector
											// itself.
											synchronized (this) {
												Item tmp = listIterator.next();
												MediaObject t = null;
												// Audio, video and image items all become
												// MediaFileDLNA objects bound to this device; any
												// other item class is skipped by the continue below.
												if (tmp instanceof AudioItem) {
													t = new MediaFileDLNA(tmp,
															device);
												} else if (tmp instanceof VideoItem) {
													t = new MediaFileDLNA(tmp,
															device);
												} else if (tmp instanceof ImageItem) {
													t = new MediaFileDLNA(tmp,
															device);
												} else {
													continue;
												}
												// Items accumulate across pages because every page
												// appends to the same caller-owned Vector.
												items.add(t);
											}
										}

										try {
											// NumberReturned is the server's count for this page
											// and TotalMatches the size of the whole result; a
											// non-numeric value raises NumberFormatException and
											// ends paging with a zero count.
											int returned_items = Integer
													.parseInt(actionInvocation
															.getOutput(
																	"NumberReturned")
															.toString());
											// The total lets the next offset be compared against
											// the end of the result set.
											int available_items = Integer
													.parseInt(actionInvocation
															.getOutput(
																	"TotalMatches")
															.toString());

											// Done Sort the items; BROADCAST
											Collections
													.sort(items,
															MediaObjectComparator.DISPLAY_COMPARATOR);
											// Broadcast
											mContext.sendBroadcast(intentUpdate);
											// The whole Vector was just sorted and broadcast, so
											// each page is merged in display order. Example: start
											// 0, NumberReturned 10, TotalMatches 25 asks again at
											// 10, then at 20; that page returns 5, 20+5 is not
											// below 25, and sourceCompleted reports 25. If
											// continueThread has turned false, the else branch
											// reports the total at once.
											if (((long) (startingIndex + returned_items)) < available_items
													&& continueThread(currentMediaObject)) {
												// The next request is issued from inside this
												// callback at offset start plus returned, reusing
												// the same Vector and parent.
												GetAllItems(
														upnpservice,
														device,
														items,
														(long) (startingIndex + returned_items),
														mediaType,
														currentMediaObject);
											} else {
												((IMediaContainer) currentMediaObject)
														.sourceCompleted(device
																.getIdentity()
																.getUdn()
																.getIdentifierString(),
																available_items);
											}
										} catch (NumberFormatException nfe) {
											// "No Items" is a bare action broadcast without
											// extras; the device is then reported finished with
											// zero.
											Intent intent = new Intent(
													"No Items");
											mContext.sendBroadcast(intent);
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(device
															.getIdentity()
															.getUdn()
															.getIdentifierString(),
															0);
										} catch (Exception e) {

											// Any other failure while reading the counts, sorting
											// or broadcasting is announced as "Unknown Exception"
											// and reported as zero.
											Intent intent = new Intent(
													"Unknown Exception");
											mContext.sendBroadcast(intent);
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(device
															.getIdentity()
															.getUdn()
															.getIdentifierString(),
															0);
										}

									}

									@Override
									public void updateStatus(Status arg0) {

									}

								});
					} catch (Exception e) {
						// execute itself threw, so no callback will come; completion with zero is
						// reported here instead.
						Log.e("Cling Error", ">> GetAllItems");
						((IMediaContainer) currentMediaObject).sourceCompleted(
								device.getIdentity().getUdn()
										.getIdentifierString(), 0);
					}
				}
			}
		} else {
			// Only logged; the parent hears nothing from this device for this call.
			Log.e(TAG, "No services to browse through");
		}
	}

	@SuppressWarnings("unchecked")
	public void GetAllAlbums(final AndroidUpnpService upnpservice,
			final Device device, final Vector<MediaObject> albums,
			final long startingIndex, final Constants.MEDIA_TYPE mediaType,
			final MediaObject currentMediaObject) {
		// Same paging, sorting and broadcast scheme as GetAllItems, but reading the page's
		// containers instead of its items.
		final Intent intentUpdate = new Intent("Media_object_updated");
		intentUpdate.putExtra("ID", currentMediaObject.getID());
		// A device without services gets only a log line here, as in the other search methods.
		if (device.hasServices()) {
			for (Service service : device.getServices()) {
				if (service.getServiceType().getType()
						.equals("ContentDirectory")) {
					final Service cur_service = service;
					String criteria = null;
					// Album container classes per media type; PLAYLIST and any other type leave
					// criteria null.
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
					// A throw from execute lands in the outer catch below, which reports zero for
					// this device.
					try {
						upnpservice.getControlPoint().execute(
								new Search(cur_service, "0", criteria, "*",
										startingIndex, Long.valueOf(10L),
										Constants.SEARCH_DLNA_SORT_CRITERIA) {
									// Failure reports the device finished with zero, then logs and
									// tracks the error.
									@Override
									public void failure(
											ActionInvocation invocation,
											UpnpResponse operation, String arg2) {
										((IMediaContainer) currentMediaObject)
												.sourceCompleted(device
														.getIdentity().getUdn()
														.getIdentifierString(),
														0);
										Log.e(TAG, arg2);
										AnalyticsTracker.trackDLNAError(mContext,arg2);
									}

									@Override
									public void updateStatus(Status arg0) {

									}

									// Overrides the callback's run so the request is made at
									// Android background priority: Process.setThreadPriority(10)
									// changes the thread that runs this callback, and that
									// priority stays on it after run returns. Any exception or
									// OutOfMemoryError escaping super.run() is logged and turned
									// into a zero-count completion.
									public void run() {

										try {
											Process
													.setThreadPriority(10);
											super.run();
										} catch (Exception dp) {
											Log.e(TAG,
													">> Exception in run : GetAllAlbums");
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(
															device.getIdentity()
																	.getUdn()
																	.getIdentifierString(),
															0);
										} catch (OutOfMemoryError e) {
											Log.e(TAG,
													">> OutOfMemory in run : GetAllAlbums");
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(
															device.getIdentity()
																	.getUdn()
																	.getIdentifierString(),
															0);
										}
									}

									@Override
									public void received(
											final ActionInvocation actionInvocation,
											final DIDLContent didl) {

										// Only containers are read; a page holding nothing but
										// items returns here with no completion report.
										if (!continueThread(currentMediaObject)
												|| didl == null
												|| didl.getContainers() == null)
											return;

										ListIterator<Container> listIterator = didl
												.getContainers()
												.listIterator();
										while (listIterator.hasNext()) {
											// The lock is on this callback, so it does not keep
											// other pages or art threads away from the Vector.
											synchronized (this) {
												Container tmp = listIterator
														.next();

												// Each album is wrapped and added before its art is
												// requested, so it shows in the list even if the art
												// lookup fails.
												final MediaContainerDLNA folder = new MediaContainerDLNA(
														tmp, device);
												albums.add(folder);

												// For audio, one raw Thread per album fetches art
												// through BrowseAlbumArt with the shared
												// DLNAHelper.upnpService rather than the upnpservice
												// argument; a full page of 10 albums starts 10
												// threads. Pictures and video only set the parent's
												// flags.
												if (mediaType == Constants.MEDIA_TYPE.AUDIO) {
													currentMediaObject.hasAudio = true;
													// The thread starts at index 0 of the album's own
													// sub-item list and DIDL object.
													new Thread(new Runnable() {
														@Override
														public void run() {

															BrowseAlbumArt(
																	DLNAHelper.upnpService,
																	folder.getDidlObject(),
																	folder.getSubItems(),
																	0, device,
																	currentMediaObject,
																	folder);
														}
													}).start();
												} else if (mediaType == Constants.MEDIA_TYPE.PICTURE) {
													// Picture and video albums get no art thread; only
													// the parent's content flag is set.
													currentMediaObject.hasPictures = true;
												} else if (mediaType == Constants.MEDIA_TYPE.VIDEO) {
													currentMediaObject.hasVideo = true;
												}
											}
										}

										try {
											// Counts are read after the loop, so a bad value still
											// leaves this page's albums in the Vector.
											int returned_items = Integer
													.parseInt(actionInvocation
															.getOutput(
																	"NumberReturned")
															.toString());
											int available_items = Integer
													.parseInt(actionInvocation
															.getOutput(
																	"TotalMatches")
															.toString());

											// Done Sort the items
											Collections
													.sort(albums,
															MediaObjectComparator.DISPLAY_COMPARATOR);
											// BROADCAST Done Sorting
											mContext.sendBroadcast(intentUpdate);

											// Paging works as in GetAllItems; art threads started
											// on earlier pages may still be running when
											// sourceCompleted fires.
											if (((long) (startingIndex + returned_items)) < available_items
													&& continueThread(currentMediaObject)) {
												GetAllAlbums(
														upnpservice,
														device,
														albums,
														(long) (startingIndex + returned_items),
														mediaType,
														currentMediaObject);
											} else {
												((IMediaContainer) currentMediaObject)
														.sourceCompleted(device
																.getIdentity()
																.getUdn()
																.getIdentifierString(),
																available_items);
											}

										} catch (NumberFormatException nfe) {
											// Parse failures broadcast "No Items" and report zero.
											Intent intent = new Intent(
													"No Items");
											mContext.sendBroadcast(intent);
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(device
															.getIdentity()
															.getUdn()
															.getIdentifierString(),
															0);
										} catch (Exception e) {

											Intent intent = new Intent(
													"Unknown Exception");
											mContext.sendBroadcast(intent);
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(device
															.getIdentity()
															.getUdn()
															.getIdentifierString(),
															0);
										}

									}

								});
					} catch (Exception e) {
						// Reached only when execute throws synchronously.
						Log.e("Cling Error", ">> GetAllAlbums");
						((IMediaContainer) currentMediaObject).sourceCompleted(
								device.getIdentity().getUdn()
										.getIdentifierString(), 0);
					}
				}
			}
		} else {
			Log.e(TAG, "No services to browse through");
		}
	}

	@SuppressWarnings("unchecked")
	public void GetAllArtist(final AndroidUpnpService upnpservice,
			final Device device, final Vector<MediaObject> artists,
			final long startingIndex, final Constants.MEDIA_TYPE mediaType,
			final MediaObject currentMediaObject) {
		// Same intent scheme; receivers refresh the parent identified by its ID.
		final Intent intentUpdate = new Intent("Media_object_updated");
		intentUpdate.putExtra("ID", currentMediaObject.getID());
		if (device.hasServices()) {
			for (Service service : device.getServices()) {
				if (service.getServiceType().getType()
						.equals("ContentDirectory")) {
					final Service cur_service = service;
					// The criteria is fixed to music artists whatever mediaType is; mediaType is
					// only passed into each new MediaContainerCombo.
					String criteria = "upnp:class derivedfrom \"object.container.person.musicArtist\"";

					try {
						upnpservice.getControlPoint().execute(
								new Search(cur_service, "0", criteria, "*",
										startingIndex, Long.valueOf(10L),
										Constants.SEARCH_DLNA_SORT_CRITERIA) {
									@Override
									public void failure(
											ActionInvocation invocation,
											UpnpResponse operation, String arg2) {
										((IMediaContainer) currentMediaObject)
												.sourceCompleted(device
														.getIdentity().getUdn()
														.getIdentifierString(),
														0);
										Log.e(TAG, arg2);
										AnalyticsTracker.trackDLNAError(mContext,arg2);
									}

									@Override
									public void updateStatus(Status arg0) {

									}

									// Same background-priority run wrapper as GetAllAlbums, with
									// its own log text.
									public void run() {

										try {
											Process
													.setThreadPriority(10);
											super.run();
										} catch (Exception dp) {
											Log.e(TAG,
													">> Exception in run : GetAllArtists");
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(
															device.getIdentity()
																	.getUdn()
																	.getIdentifierString(),
															0);
										} catch (OutOfMemoryError e) {
											Log.e(TAG,
													">> OutOfMemory in run : GetAllArtists");
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(
															device.getIdentity()
																	.getUdn()
																	.getIdentifierString(),
															0);
										}
									}

									@Override
									public void received(
											final ActionInvocation actionInvocation,
											final DIDLContent didl) {

										// Item-only pages and loading that has stopped end the
										// chain here without completion.
										if (!continueThread(currentMediaObject)
												|| didl == null
												|| didl.getContainers() == null)
											return;

										ListIterator<Container> listIterator = didl
												.getContainers()
												.listIterator();
										while (listIterator.hasNext()) {
											synchronized (this) {
												Container tmp = listIterator
														.next();

												// Each artist combo is built from the container
												// title alone, so two server containers with the
												// same title yield combos built from the same
												// values.
												MediaContainerCombo folder = new MediaContainerCombo(
														mediaType, tmp
																.getTitle(),
														Constants.MEDIA_CONTAINER_TYPE.ARTIST);
												// Vector.contains compares with equals, so an artist
												// equal to one already present is skipped, and
												// hasAudio is set only when one is actually added.
												if (!artists.contains(folder)) {
													currentMediaObject.hasAudio = true;
													// The flow path marks where this combo sits in the
													// music browse tree.
													folder.setFlowPath(Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_ARTISTS_ARTIST);
													// Set DLNA querying key
													String dlnaKey = tmp
															.getTitle();
													// Set USB querying key
													String usbKey = tmp
															.getTitle();
													// The DLNA key stays the bare artist title;
													// GetAlbumByArtist and GetAllAudioByArtist escape it
													// and wrap it in upnp:artist = "..." when they
													// query. The USB key is the same title.
													folder.setDLNAGroupingKey(dlnaKey);
													folder.setUSBGroupingKey(usbKey);
													// Added only after both keys are set, so readers of
													// the Vector never see a combo without keys.
													artists.add(folder);
												}
											}
										}

										try {
											int returned_items = Integer
													.parseInt(actionInvocation
															.getOutput(
																	"NumberReturned")
															.toString());
											int available_items = Integer
													.parseInt(actionInvocation
															.getOutput(
																	"TotalMatches")
															.toString());

											// Done Sort the items
											Collections
													.sort(artists,
															MediaObjectComparator.DISPLAY_COMPARATOR);
											// BROADCAST Done Sorting
											mContext.sendBroadcast(intentUpdate);

											// The offset advances by the server's count, not by
											// how many combos were added: a page of 10 with 3
											// duplicates grows the Vector by 7 but moves the
											// offset by 10.
											if (((long) (startingIndex + returned_items)) < available_items
													&& continueThread(currentMediaObject)) {
												GetAllArtist(
														upnpservice,
														device,
														artists,
														(long) (startingIndex + returned_items),
														mediaType,
														currentMediaObject);
											} else {
												((IMediaContainer) currentMediaObject)
														.sourceCompleted(device
																.getIdentity()
																.getUdn()
																.getIdentifierString(),
																available_items);
											}

										} catch (NumberFormatException nfe) {
											// Parse failures broadcast "No Items" and report zero.
											Intent intent = new Intent(
													"No Items");
											mContext.sendBroadcast(intent);
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(device
															.getIdentity()
															.getUdn()
															.getIdentifierString(),
															0);
										} catch (Exception e) {

											Intent intent = new Intent(
													"Unknown Exception");
											mContext.sendBroadcast(intent);
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(device
															.getIdentity()
															.getUdn()
															.getIdentifierString(),
															0);
										}
									}
								});
					} catch (Exception e) {
						// Logged under the "Cling Error" tag, then zero is reported.
						Log.e("Cling Error", ">> GetAllArtists");
						((IMediaContainer) currentMediaObject).sourceCompleted(
								device.getIdentity().getUdn()
										.getIdentifierString(), 0);
					}
				}
			}
		} else {
			Log.e(TAG, "No services to browse through");
		}

	}

	@SuppressWarnings("unchecked")
	public void GetAlbumByArtist(final AndroidUpnpService upnpservice,
			final Device device, final Vector<MediaObject> albums,
			final long startingIndex, final Constants.MEDIA_TYPE mediaType,
			final MediaObject currentMediaObject) {
		// Same broadcast scheme; the parent here must be a MediaContainerCombo, whose DLNA key the
		// criteria below reads.
		final Intent intentUpdate = new Intent("Media_object_updated");
		intentUpdate.putExtra("ID", currentMediaObject.getID());
		if (device.hasServices()) {
			for (Service service : device.getServices()) {
				if (service.getServiceType().getType()
						.equals("ContentDirectory")) {
					final Service cur_service = service;
					// Example: key "A" gives upnp:class derivedfrom
					// "object.container.album.musicAlbum" and upnp:artist = "A". The key is
					// escaped and inserted between quotes, so it must be a bare title, as
					// GetAllArtist stores it.
					final String dlnaGroupingKey = "upnp:class derivedfrom \"object.container.album.musicAlbum\" and upnp:artist = \""
							+ ((MediaContainerCombo) currentMediaObject)
									.getDLNAGroupingKey().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
					try {
						// Runs the usual ten-per-page search, with the artist-filtered criteria
						// built above.
						upnpservice.getControlPoint().execute(
								new Search(cur_service, "0", dlnaGroupingKey,
										"*", startingIndex, Long.valueOf(10L),
										Constants.SEARCH_DLNA_SORT_CRITERIA) {
									@Override
									public void failure(
											ActionInvocation invocation,
											UpnpResponse operation, String arg2) {
										((IMediaContainer) currentMediaObject)
												.sourceCompleted(device
														.getIdentity().getUdn()
														.getIdentifierString(),
														0);
										Log.e(TAG, arg2);
										AnalyticsTracker.trackDLNAError(mContext,arg2);
									}

									@Override
									public void updateStatus(Status arg0) {

									}

									// Background-priority wrapper as in the other search methods.
									public void run() {

										try {
											Process
													.setThreadPriority(10);
											super.run();
										} catch (Exception dp) {
											Log.e(TAG,
													">> Exception in run : GetAlbumByArtist");
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(
															device.getIdentity()
																	.getUdn()
																	.getIdentifierString(),
															0);
										} catch (OutOfMemoryError e) {
											Log.e(TAG,
													">> OutOfMemory in run : GetAlbumByArtist");
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(
															device.getIdentity()
																	.getUdn()
																	.getIdentifierString(),
															0);
										}
									}

									@Override
									public void received(
											final ActionInvocation actionInvocation,
											final DIDLContent didl) {

										// Only containers are read; no completion is sent when
										// this returns early.
										if (!continueThread(currentMediaObject)
												|| didl == null
												|| didl.getContainers() == null)
											return;

										ListIterator<Container> listIterator = didl
												.getContainers()
												.listIterator();
										while (listIterator.hasNext()) {
											synchronized (this) {
												Container tmp = listIterator
														.next();

												// Album title gets the server name appended
												MediaContainerDLNA folderAlbum = new MediaContainerDLNA(
														tmp, device);
												// Example: album "Blue" on a server whose friendly
												// name is "Living Room" is shown as "Blue (Living
												// Room)", so the same album from two servers gives
												// two different display names for sorting.
												String newDisplayName = folderAlbum
														.getDisplayName()
														+ " ("
														+ device.getDetails()
																.getFriendlyName()
														+ ")";
												folderAlbum
														.setDisplayName(newDisplayName);
												// Albums are not checked for duplicates here, unlike
												// artists and genres.
												albums.add(folderAlbum);
												// Any album found marks the artist as having audio.
												currentMediaObject.hasAudio = true;
											}
										}

										try {
											int returned_items = Integer
													.parseInt(actionInvocation
															.getOutput(
																	"NumberReturned")
															.toString());
											int available_items = Integer
													.parseInt(actionInvocation
															.getOutput(
																	"TotalMatches")
															.toString());

											// Done Sort the items
											Collections
													.sort(albums,
															MediaObjectComparator.DISPLAY_COMPARATOR);
											// BROADCAST Done Sorting
											mContext.sendBroadcast(intentUpdate);

											// Paging and completion follow the same
											// start-plus-returned rule as the other searches.
											if (((long) (startingIndex + returned_items)) < available_items
													&& continueThread(currentMediaObject)) {
												GetAlbumByArtist(
														upnpservice,
														device,
														albums,
														(long) (startingIndex + returned_items),
														mediaType,
														currentMediaObject);
											} else {
												((IMediaContainer) currentMediaObject)
														.sourceCompleted(device
																.getIdentity()
																.getUdn()
																.getIdentifierString(),
																available_items);
											}

										} catch (NumberFormatException nfe) {
											// Parse failures broadcast "No Items" and report zero.
											Intent intent = new Intent(
													"No Items");
											mContext.sendBroadcast(intent);
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(device
															.getIdentity()
															.getUdn()
															.getIdentifierString(),
															0);
										} catch (Exception e) {

											Intent intent = new Intent(
													"Unknown Exception");
											mContext.sendBroadcast(intent);
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(device
															.getIdentity()
															.getUdn()
															.getIdentifierString(),
															0);
										}

									}
								});
					} catch (Exception e) {
						// Logged under the "Cling Error" tag, then zero is reported.
						Log.e("Cling Error", ">> GetAlbumByArtist");
						((IMediaContainer) currentMediaObject).sourceCompleted(
								device.getIdentity().getUdn()
										.getIdentifierString(), 0);
					}
				}
			}
		} else {
			Log.e(TAG, "No services to browse through");
		}

	}

	@SuppressWarnings("unchecked")
	public void GetAllGenres(final AndroidUpnpService upnpservice,
			final Device device, final Vector<MediaObject> genres,
			final long startingIndex, final Constants.MEDIA_TYPE mediaType,
			final MediaObject currentMediaObject) {
		// Same broadcast scheme for the genre list.
		final Intent intentUpdate = new Intent("Media_object_updated");
		intentUpdate.putExtra("ID", currentMediaObject.getID());
		if (device.hasServices()) {
			for (Service service : device.getServices()) {
				if (service.getServiceType().getType()
						.equals("ContentDirectory")) {
					final Service cur_service = service;
					// Fixed music-genre criteria; mediaType only goes into each new combo.
					String criteria = "upnp:class derivedfrom \"object.container.genre.musicGenre\"";

					try {
						upnpservice.getControlPoint().execute(
								new Search(cur_service, "0", criteria, "*",
										startingIndex, Long.valueOf(10L),
										Constants.SEARCH_DLNA_SORT_CRITERIA) {
									@Override
									public void failure(
											ActionInvocation invocation,
											UpnpResponse operation, String arg2) {
										((IMediaContainer) currentMediaObject)
												.sourceCompleted(device
														.getIdentity().getUdn()
														.getIdentifierString(),
														0);
										Log.e(TAG, arg2);
										AnalyticsTracker.trackDLNAError(mContext,arg2);
									}

									@Override
									public void updateStatus(Status arg0) {

									}

									// Background-priority wrapper as in the other search methods.
									public void run() {

										try {
											Process
													.setThreadPriority(10);
											super.run();
										} catch (Exception dp) {
											Log.e(TAG,
													">> Exception in run : GetAllGenres");
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(
															device.getIdentity()
																	.getUdn()
																	.getIdentifierString(),
															0);
										} catch (OutOfMemoryError e) {
											Log.e(TAG,
													">> OutOfMemory in run : GetAllGenres");
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(
															device.getIdentity()
																	.getUdn()
																	.getIdentifierString(),
															0);
										}
									}

									@Override
									public void received(
											final ActionInvocation actionInvocation,
											final DIDLContent didl) {

										// Item-only pages end the chain here without completion.
										if (!continueThread(currentMediaObject)
												|| didl == null
												|| didl.getContainers() == null)
											return;

										ListIterator<Container> listIterator = didl
												.getContainers()
												.listIterator();
										while (listIterator.hasNext()) {
											synchronized (this) {
												Container tmp = listIterator
														.next();

												// Genres are keyed by title and checked for
												// duplicates exactly as artists are.
												MediaContainerCombo folder = new MediaContainerCombo(
														mediaType, tmp
																.getTitle(),
														Constants.MEDIA_CONTAINER_TYPE.GENRE);
												// Check for possible
												// duplication
												if (!genres.contains(folder)) {
													// hasAudio is set only for genres actually added.
													currentMediaObject.hasAudio = true;
													folder
															.setFlowPath(Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE);
													// Set DLNA querying key
													String dlnaKey = "upnp:genre = \""
															+ tmp.getTitle().replace("\\", "\\\\").replace("\"", "\\\"")
															+ "\"";
													// Set USB querying key
													String usbKey = tmp
															.getTitle();
													// Unlike the artist key, the genre's DLNA key is
													// already a criteria fragment: backslashes are
													// doubled first and quotes escaped second, so the
													// backslashes added for quotes are not doubled
													// again. Example: title Rock "Live" gives upnp:genre
													// = "Rock \"Live\"". GetArtistByGenre and
													// GetAllAudioByGenre append to it unchanged; the USB
													// key keeps the raw title.
													folder
															.setDLNAGroupingKey(dlnaKey);
													folder
															.setUSBGroupingKey(usbKey);
													genres.add(folder);
												}
											}
										}

										try {
											int returned_items = Integer
													.parseInt(actionInvocation
															.getOutput(
																	"NumberReturned")
															.toString());
											int available_items = Integer
													.parseInt(actionInvocation
															.getOutput(
																	"TotalMatches")
															.toString());

											// Done Sort the items
											Collections
													.sort(genres,
															MediaObjectComparator.DISPLAY_COMPARATOR);
											// BROADCAST Done Sorting
											mContext.sendBroadcast(intentUpdate);

											// Paging is as in the other searches; an offset taken
											// from the server's count can skip past duplicates
											// that were dropped.
											if (((long) (startingIndex + returned_items)) < available_items
													&& continueThread(currentMediaObject)) {
												GetAllGenres(
														upnpservice,
														device,
														genres,
														(long) (startingIndex + returned_items),
														mediaType,
														currentMediaObject);
											} else {
												((IMediaContainer) currentMediaObject)
														.sourceCompleted(device
																.getIdentity()
																.getUdn()
																.getIdentifierString(),
																available_items);
											}

										} catch (NumberFormatException nfe) {
											// Parse failures broadcast "No Items" and report zero.
											Intent intent = new Intent(
													"No Items");
											mContext.sendBroadcast(intent);
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(device
															.getIdentity()
															.getUdn()
															.getIdentifierString(),
															0);
										} catch (Exception e) {

											Intent intent = new Intent(
													"Unknown Exception");
											mContext.sendBroadcast(intent);
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(device
															.getIdentity()
															.getUdn()
															.getIdentifierString(),
															0);
										}
									}
								});
					} catch (Exception e) {
						// Logged under the "Cling Error" tag, then zero is reported.
						Log.e("Cling Error", ">> GetAllGenres");
						((IMediaContainer) currentMediaObject).sourceCompleted(
								device.getIdentity().getUdn()
										.getIdentifierString(), 0);
					}
				}
			}
		} else {
			Log.e(TAG, "No services to browse through");
		}

	}

	@SuppressWarnings("unchecked")
	public void GetArtistByGenre(final AndroidUpnpService upnpservice,
			final Device device, final Vector<MediaObject> artists,
			final long startingIndex, final Constants.MEDIA_TYPE mediaType,
			final MediaObject currentMediaObject) {
		// Same broadcast scheme; the parent must be a genre combo carrying a criteria-fragment
		// key.
		final Intent intentUpdate = new Intent("Media_object_updated");
		intentUpdate.putExtra("ID", currentMediaObject.getID());
		if (device.hasServices()) {
			for (Service service : device.getServices()) {
				if (service.getServiceType().getType()
						.equals("ContentDirectory")) {
					final Service cur_service = service;
					// Builds on the parent key, e.g. upnp:genre = "Jazz" and upnp:class
					// derivedfrom "object.container.person.musicArtist". The cast sits before the
					// try, so a parent of another type throws out of this method.
					String criteria = ((MediaContainerCombo) currentMediaObject)
							.getDLNAGroupingKey()
							+ " and upnp:class derivedfrom \"object.container.person.musicArtist\"";
					try {
						upnpservice.getControlPoint().execute(
								new Search(cur_service, "0", criteria, "*",
										startingIndex, Long.valueOf(10L),
										Constants.SEARCH_DLNA_SORT_CRITERIA) {
									@Override
									public void failure(
											ActionInvocation invocation,
											UpnpResponse operation, String arg2) {
										((IMediaContainer) currentMediaObject)
												.sourceCompleted(device
														.getIdentity().getUdn()
														.getIdentifierString(),
														0);
										Log.e(TAG, arg2);
										AnalyticsTracker.trackDLNAError(mContext,arg2);
									}

									@Override
									public void updateStatus(Status arg0) {

									}

									// Background-priority wrapper as in the other search methods.
									public void run() {

										try {
											Process
													.setThreadPriority(10);
											super.run();
										} catch (Exception dp) {
											Log.e(TAG,
													">> Exception in run : GetArtistByGenre");
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(
															device.getIdentity()
																	.getUdn()
																	.getIdentifierString(),
															0);
										} catch (OutOfMemoryError e) {
											Log.e(TAG,
													">> OutOfMemory in run : GetArtistByGenre");
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(
															device.getIdentity()
																	.getUdn()
																	.getIdentifierString(),
															0);
										}
									}

									@Override
									public void received(
											final ActionInvocation actionInvocation,
											final DIDLContent didl) {

										// Only containers are read; early returns send no
										// completion.
										if (!continueThread(currentMediaObject)
												|| didl == null
												|| didl.getContainers() == null)
											return;

										ListIterator<Container> listIterator = didl
												.getContainers()
												.listIterator();
										while (listIterator.hasNext()) {
											synchronized (this) {
												Container tmp = listIterator
														.next();

												// Artist combos under a genre are built and
												// deduplicated by title just as in GetAllArtist.
												MediaContainerCombo folder = new MediaContainerCombo(
														mediaType, tmp
																.getTitle(),
														Constants.MEDIA_CONTAINER_TYPE.ARTIST);
												// Check for possible
												// duplication
												if (!artists.contains(folder)) {
													currentMediaObject.hasAudio = true;
													// The flow path places this artist under a genre.
													folder
															.setFlowPath(Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST);
													// Set the Querying key for
													// DLNA with the genre first
													String dlnaKey = ((MediaContainerCombo) currentMediaObject)
															.getDLNAGroupingKey()
															+ " and upnp:artist = \""
															+ tmp.getTitle().replace("\\", "\\\\").replace("\"", "\\\"")
															+ "\"";
													// Set the Querying key for
													// USB with the genre first
													String usbKey = ((MediaContainer) currentMediaObject)
															.getUSBGroupingKey()
															+ "@@"
															+ tmp.getTitle();
													// The DLNA key chains genre and artist, e.g.
													// upnp:genre = "Jazz" and upnp:artist = "A", with
													// the title escaped as for genres; the USB key joins
													// the parent's USB key and the title with "@@", e.g.
													// Jazz@@A. Queries that take this combo as parent
													// append more conditions to the DLNA key.
													folder
															.setDLNAGroupingKey(dlnaKey);
													folder
															.setUSBGroupingKey(usbKey);
													// Only new artists are added, after both keys are
													// set.
													artists.add(folder);
												}
											}
										}

										try {
											int returned_items = Integer
													.parseInt(actionInvocation
															.getOutput(
																	"NumberReturned")
															.toString());
											int available_items = Integer
													.parseInt(actionInvocation
															.getOutput(
																	"TotalMatches")
															.toString());

											// Done Sort the items
											Collections
													.sort(artists,
															MediaObjectComparator.DISPLAY_COMPARATOR);
											// BROADCAST Done Sorting
											mContext.sendBroadcast(intentUpdate);

											// Paging and completion as in the other searches.
											if (((long) (startingIndex + returned_items)) < available_items
													&& continueThread(currentMediaObject)) {
												GetArtistByGenre(
														upnpservice,
														device,
														artists,
														(long) (startingIndex + returned_items),
														mediaType,
														currentMediaObject);
											} else {
												((IMediaContainer) currentMediaObject)
														.sourceCompleted(device
																.getIdentity()
																.getUdn()
																.getIdentifierString(),
																available_items);
											}

										} catch (NumberFormatException nfe) {
											// Parse failures broadcast "No Items" and report zero.
											Intent intent = new Intent(
													"No Items");
											mContext.sendBroadcast(intent);
											((IMediaContainer) currentMediaObject).sourceCompleted(
													device.getIdentity().getUdn()
															.getIdentifierString(), 0);
										} catch (Exception e) {

											Intent intent = new Intent(
													"Unknown Exception");
											mContext.sendBroadcast(intent);
											((IMediaContainer) currentMediaObject).sourceCompleted(
													device.getIdentity().getUdn()
															.getIdentifierString(), 0);
										}
									}
								});
					} catch (Exception e) {
						// Logged under the "Cling Error" tag, then zero is reported.
						Log.e("Cling Error", ">> GetArtistByGenres");
						((IMediaContainer) currentMediaObject).sourceCompleted(
								device.getIdentity().getUdn()
										.getIdentifierString(), 0);
					}
				}
			}
		} else {
			Log.e(TAG, "No services to browse through");
		}

	}

	@SuppressWarnings("unchecked")
	public void GetAlbumByArtistByGenre(final AndroidUpnpService upnpservice,
			final Device device, final Vector<MediaObject> albums,
			final long startingIndex, final Constants.MEDIA_TYPE mediaType,
			final MediaObject currentMediaObject) {
		// Same broadcast scheme; the parent is a combo whose key filters by genre and artist.
		final Intent intentUpdate = new Intent("Media_object_updated");
		intentUpdate.putExtra("ID", currentMediaObject.getID());
		if (device.hasServices()) {
			for (Service service : device.getServices()) {
				if (service.getServiceType().getType()
						.equals("ContentDirectory")) {
					final Service cur_service = service;
					// Example criteria: upnp:genre = "Jazz" and upnp:artist = "A" and upnp:class
					// derivedfrom "object.container.album.musicAlbum".
					String dlnaKey = ((MediaContainerCombo) currentMediaObject)
							.getDLNAGroupingKey()
							+ " and upnp:class derivedfrom \"object.container.album.musicAlbum\"";
					try {
						upnpservice.getControlPoint().execute(
								new Search(cur_service, "0", dlnaKey, "*",
										startingIndex, Long.valueOf(10L),
										Constants.SEARCH_DLNA_SORT_CRITERIA) {
									@Override
									public void failure(
											ActionInvocation invocation,
											UpnpResponse operation, String arg2) {
										((IMediaContainer) currentMediaObject)
												.sourceCompleted(device
														.getIdentity().getUdn()
														.getIdentifierString(),
														0);
										Log.e(TAG, arg2);
										AnalyticsTracker.trackDLNAError(mContext,arg2);
									}

									@Override
									public void updateStatus(Status arg0) {

									}

									// Background-priority wrapper as in the other search methods.
									public void run() {

										try {
											Process
													.setThreadPriority(10);
											super.run();
										} catch (Exception dp) {
											Log.e(TAG,
													">> Exception in run : GetAlbumByArtistByGenre");
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(
															device.getIdentity()
																	.getUdn()
																	.getIdentifierString(),
															0);
										} catch (OutOfMemoryError e) {
											Log.e(TAG,
													">> OutOfMemory in run : GetAlbumByArtistByGenre");
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(
															device.getIdentity()
																	.getUdn()
																	.getIdentifierString(),
															0);
										}
									}

									@Override
									public void received(
											final ActionInvocation actionInvocation,
											final DIDLContent didl) {

										// Only containers are read; early returns send no
										// completion.
										if (!continueThread(currentMediaObject)
												|| didl == null
												|| didl.getContainers() == null)
											return;

										ListIterator<Container> listIterator = didl
												.getContainers()
												.listIterator();
										while (listIterator.hasNext()) {
											synchronized (this) {
												Container tmp = listIterator
														.next();

												// Album placeholder queried by genre, artist and album title
												MediaContainerDLNA folderAlbum = new MediaContainerDLNA(
														null, device);
												// Built with a null DIDL object, so this album is
												// defined by its flow path, key and display name
												// alone, not by a server container ID.
												folderAlbum
														.setFlowPath(Constants.MEDIA_PATHS.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALBUM);
												// Example: upnp:genre = "Jazz" and upnp:artist = "A"
												// and upnp:album = "Blue", which
												// GetAudioByAlbumByArtistByGenre extends with the
												// track class.
												String dlnaKey = ((MediaContainerCombo) currentMediaObject)
														.getDLNAGroupingKey()
														+ " and upnp:album = \""
														+ tmp.getTitle() + "\"";
												folderAlbum
														.setDLNAGroupingKey(dlnaKey);
												// With no DIDL object behind it, the display name
												// has to be set here from the container title for
												// sorting and display.
												folderAlbum.setDisplayName(tmp
														.getTitle());
												// Albums are appended without a duplicate check.
												albums.add(folderAlbum);
												currentMediaObject.hasAudio = true;
											}
										}

										try {
											int returned_items = Integer
													.parseInt(actionInvocation
															.getOutput(
																	"NumberReturned")
															.toString());
											int available_items = Integer
													.parseInt(actionInvocation
															.getOutput(
																	"TotalMatches")
															.toString());

											// Done Sort the items
											Collections
													.sort(albums,
															MediaObjectComparator.DISPLAY_COMPARATOR);

											// BROADCAST Done Sorting
											mContext.sendBroadcast(intentUpdate);

											// Paging and completion as in the other searches.
											if (((long) (startingIndex + returned_items)) < available_items
													&& continueThread(currentMediaObject)) {
												GetAlbumByArtistByGenre(
														upnpservice,
														device,
														albums,
														(long) (startingIndex + returned_items),
														mediaType,
														currentMediaObject);
											} else {
												((IMediaContainer) currentMediaObject)
														.sourceCompleted(device
																.getIdentity()
																.getUdn()
																.getIdentifierString(),
																available_items);
											}

										} catch (NumberFormatException nfe) {
											// Parse failures broadcast "No Items" and report zero.
											Intent intent = new Intent(
													"No Items");
											mContext.sendBroadcast(intent);
											((IMediaContainer) currentMediaObject).sourceCompleted(
													device.getIdentity().getUdn()
															.getIdentifierString(), 0);
										} catch (Exception e) {

											Intent intent = new Intent(
													"Unknown Exception");
											mContext.sendBroadcast(intent);
											((IMediaContainer) currentMediaObject).sourceCompleted(
													device.getIdentity().getUdn()
															.getIdentifierString(), 0);
										}
									}
								});
					} catch (Exception e) {
						// Logged under the "Cling Error" tag, then zero is reported.
						Log.e("Cling Error", ">> GetAlbumbyArtistbyGenre");
						((IMediaContainer) currentMediaObject).sourceCompleted(
								device.getIdentity().getUdn()
										.getIdentifierString(), 0);
					}
				}
			}
		} else {
			Log.e(TAG, "No services to browse through");
		}

	}

	@SuppressWarnings("unchecked")
	public void GetAudioByAlbumByArtistByGenre(
			final AndroidUpnpService upnpservice, final Device device,
			final Vector<MediaObject> items, final long startingIndex,
			final Constants.MEDIA_TYPE mediaType, final MediaObject currentMediaObject) {
		// Same broadcast scheme for the track list.
		final Intent intentUpdate = new Intent("Media_object_updated");
		intentUpdate.putExtra("ID", currentMediaObject.getID());
		if (device.hasServices()) {
			for (Service service : device.getServices()) {
				if (service.getServiceType().getType()
						.equals("ContentDirectory")) {
					final Service cur_service = service;
					// The parent must be a MediaContainerDLNA, such as the placeholder albums from
					// GetAlbumByArtistByGenre; appending the musicTrack class to its key selects
					// that album's tracks.
					String criteria = ((MediaContainerDLNA) currentMediaObject)
							.getDLNAGroupingKey()
							+ " and upnp:class derivedfrom \"object.item.audioItem.musicTrack\"";
					try {
						upnpservice
								.getControlPoint()
								.execute(
										new Search(cur_service, "0", criteria,
												"*", startingIndex, Long.valueOf(10L),
												Constants.SEARCH_DLNA_SORT_CRITERIA) {

											// Background-priority wrapper: failures inside
											// super.run() become a zero-count completion.
											public void run() {

												try {
													Process
															.setThreadPriority(10);
													super.run();
												} catch (Exception dp) {
													Log
															.e(
																	TAG,
																	">> Exception in run : GetAudiobyAlbumbyArtistbyGenre");
													((IMediaContainer) currentMediaObject)
															.sourceCompleted(
																	device
																			.getIdentity()
																			.getUdn()
																			.getIdentifierString(),
																	0);
												} catch (OutOfMemoryError e) {
													Log
															.e(
																	TAG,
																	">> OutOfMemory in run : GetAudiobyAlbumbyArtistbyGenre");
													((IMediaContainer) currentMediaObject)
															.sourceCompleted(
																	device
																			.getIdentity()
																			.getUdn()
																			.getIdentifierString(),
																	0);
												}
											}

											// Failure reports the device finished with zero, then
											// logs and tracks the error.
											@Override
											public void failure(
													ActionInvocation invocation,
													UpnpResponse operation,
													String arg2) {
												((IMediaContainer) currentMediaObject)
														.sourceCompleted(device
																.getIdentity()
																.getUdn()
																.getIdentifierString(),
																0);
												Log.e(TAG, arg2);
												AnalyticsTracker.trackDLNAError(mContext,arg2);
											}

											@Override
											public void updateStatus(Status arg0) {

											}

											@Override
											public void received(
													final ActionInvocation actionInvocation,
													final DIDLContent didl) {

												// Stops early when loading has stopped or the page
												// has no item list, without a completion report.
												if (!continueThread(currentMediaObject)
														|| didl == null
														|| didl.getItems() == null)
													return;

												ListIterator<Item> listIterator = didl
														.getItems()
														.listIterator();
												while (listIterator.hasNext()) {
													synchronized (this) {
														Item tmp = listIterator
																.next();

														// Only AudioItem results are kept; any other item
														// class is skipped.
														if (tmp instanceof AudioItem) {
															MediaFileDLNA t = new MediaFileDLNA(
																	tmp, device);
															items.add(t);
														} else {
															continue;
														}
													}
												}

												try {
													int returned_items = Integer
															.parseInt(actionInvocation
																	.getOutput(
																			"NumberReturned")
																	.toString());
													int available_items = Integer
															.parseInt(actionInvocation
																	.getOutput(
																			"TotalMatches")
																	.toString());

													// Done Sort the items
													Collections
															.sort(
																	items,
																	MediaObjectComparator.DISPLAY_COMPARATOR);
													// BROADCAST Done Sorting
													mContext
															.sendBroadcast(intentUpdate);

													// Paging: offset start plus returned until
													// TotalMatches is reached or loading stops, then
													// sourceCompleted with the total.
													if (((long) (startingIndex + returned_items)) < available_items
															&& continueThread(currentMediaObject)) {
														GetAudioByAlbumByArtistByGenre(
																upnpservice,
																device,
																items,
																(long) (startingIndex + returned_items),
																mediaType,
																currentMediaObject);
													} else {
														((IMediaContainer) currentMediaObject)
																.sourceCompleted(
																		device
																				.getIdentity()
																				.getUdn()
																				.getIdentifierString(),
																		available_items);
													}

												} catch (NumberFormatException nfe) {
													// Parse failures broadcast "No Items" and report
													// zero.
													Intent intent = new Intent(
															"No Items");
													mContext
															.sendBroadcast(intent);
													((IMediaContainer) currentMediaObject).sourceCompleted(
															device.getIdentity().getUdn()
																	.getIdentifierString(), 0);
												} catch (Exception e) {

													Intent intent = new Intent(
															"Unknown Exception");
													mContext
															.sendBroadcast(intent);
													((IMediaContainer) currentMediaObject).sourceCompleted(
															device.getIdentity().getUdn()
																	.getIdentifierString(), 0);
												}
											}
										});
					} catch (Exception e) {
						// Logged under the "Cling Error" tag, then zero is reported.
						Log.e("Cling Error",
								">> GetAudiobyAlbumbyArtistbyGenre");
						((IMediaContainer) currentMediaObject).sourceCompleted(
								device.getIdentity().getUdn()
										.getIdentifierString(), 0);
					}
				}
			}
		} else {
			Log.e(TAG, "No services to browse through");
		}
	}

	@SuppressWarnings("unchecked")
	public void GetAllAudioByArtistByGenre(
			final AndroidUpnpService upnpservice, final Device device,
			final Vector<MediaObject> items, final long startingIndex,
			final Constants.MEDIA_TYPE mediaType, final MediaObject currentMediaObject) {
		// Same broadcast scheme; the parent is a combo whose key already holds genre and artist
		// conditions.
		final Intent intentUpdate = new Intent("Media_object_updated");
		intentUpdate.putExtra("ID", currentMediaObject.getID());
		if (device.hasServices()) {
			for (Service service : device.getServices()) {
				if (service.getServiceType().getType()
						.equals("ContentDirectory")) {
					final Service cur_service = service;
					// Appending the track class to a genre-and-artist key returns every track by
					// that artist within the genre across all albums, e.g. upnp:genre = "Jazz" and
					// upnp:artist = "A" and upnp:class derivedfrom
					// "object.item.audioItem.musicTrack".
					String criteria = ((MediaContainerCombo) currentMediaObject)
							.getDLNAGroupingKey()
							+ " and upnp:class derivedfrom \"object.item.audioItem.musicTrack\"";
					try {
						upnpservice
								.getControlPoint()
								.execute(
										new Search(cur_service, "0", criteria,
												"*", startingIndex, Long.valueOf(10L),
												Constants.SEARCH_DLNA_SORT_CRITERIA) {

											// Background-priority wrapper as above.
											public void run() {

												try {
													Process
															.setThreadPriority(10);
													super.run();
												} catch (Exception dp) {
													Log
															.e(
																	TAG,
																	">> Exception in run : GetAllAudiobyArtistbyGenre");
													((IMediaContainer) currentMediaObject)
															.sourceCompleted(
																	device
																			.getIdentity()
																			.getUdn()
																			.getIdentifierString(),
																	0);
												} catch (OutOfMemoryError e) {
													Log
															.e(
																	TAG,
																	">> OutOfMemory in run : GetAllAudiobyArtistbyGenre");
													((IMediaContainer) currentMediaObject)
															.sourceCompleted(
																	device
																			.getIdentity()
																			.getUdn()
																			.getIdentifierString(),
																	0);
												}
											}

											// Failure reports zero, then logs and tracks the
											// error.
											@Override
											public void failure(
													ActionInvocation invocation,
													UpnpResponse operation,
													String arg2) {
												((IMediaContainer) currentMediaObject)
														.sourceCompleted(device
																.getIdentity()
																.getUdn()
																.getIdentifierString(),
																0);
												Log.e(TAG, arg2);
												AnalyticsTracker.trackDLNAError(mContext,arg2);
											}

											@Override
											public void updateStatus(Status arg0) {

											}

											@Override
											public void received(
													final ActionInvocation actionInvocation,
													final DIDLContent didl) {

												// Early return sends no completion report.
												if (!continueThread(currentMediaObject)
														|| didl == null
														|| didl.getItems() == null)
													return;

												ListIterator<Item> listIterator = didl
														.getItems()
														.listIterator();
												while (listIterator.hasNext()) {
													synchronized (this) {
														Item tmp = listIterator
																.next();

														// Non-audio items are skipped.
														if (tmp instanceof AudioItem) {
															MediaFileDLNA t = new MediaFileDLNA(
																	tmp, device);
															items.add(t);
														} else {
															continue;
														}
													}
												}

												try {
													int returned_items = Integer
															.parseInt(actionInvocation
																	.getOutput(
																			"NumberReturned")
																	.toString());
													int available_items = Integer
															.parseInt(actionInvocation
																	.getOutput(
																			"TotalMatches")
																	.toString());

													// Done Sort the items
													Collections
															.sort(
																	items,
																	MediaObjectComparator.DISPLAY_COMPARATOR);
													// BROADCAST Done Sorting
													mContext
															.sendBroadcast(intentUpdate);

													// Paging and completion as in the other searches.
													if (((long) (startingIndex + returned_items)) < available_items
															&& continueThread(currentMediaObject)) {
														GetAllAudioByArtistByGenre(
																upnpservice,
																device,
																items,
																(long) (startingIndex + returned_items),
																mediaType,
																currentMediaObject);
													} else {
														((IMediaContainer) currentMediaObject)
																.sourceCompleted(
																		device
																				.getIdentity()
																				.getUdn()
																				.getIdentifierString(),
																		available_items);
													}

												} catch (NumberFormatException nfe) {
													// Parse failures broadcast "No Items" and report
													// zero.
													Intent intent = new Intent(
															"No Items");
													mContext
															.sendBroadcast(intent);
													((IMediaContainer) currentMediaObject).sourceCompleted(
															device.getIdentity().getUdn()
																	.getIdentifierString(), 0);
												} catch (Exception e) {

													Intent intent = new Intent(
															"Unknown Exception");
													mContext
															.sendBroadcast(intent);
													((IMediaContainer) currentMediaObject).sourceCompleted(
															device.getIdentity().getUdn()
																	.getIdentifierString(), 0);
												}
											}
										});
					} catch (Exception e) {
						// Logged under the "Cling Error" tag, then zero is reported.
						Log
								.e("Cling Error",
										">> GetAllAudiobyArtistbyGenre");
						((IMediaContainer) currentMediaObject).sourceCompleted(
								device.getIdentity().getUdn()
										.getIdentifierString(), 0);
					}
				}
			}
		} else {
			Log.e(TAG, "No services to browse through");
		}
	}

	@SuppressWarnings("unchecked")
	public void GetAllAudioByGenre(final AndroidUpnpService upnpservice,
			final Device device, final Vector<MediaObject> items,
			final long startingIndex, final Constants.MEDIA_TYPE mediaType,
			final MediaObject currentMediaObject) {
		// Same broadcast scheme; the parent is a genre combo.
		final Intent intentUpdate = new Intent("Media_object_updated");
		intentUpdate.putExtra("ID", currentMediaObject.getID());
		if (device.hasServices()) {
			for (Service service : device.getServices()) {
				if (service.getServiceType().getType()
						.equals("ContentDirectory")) {
					final Service cur_service = service;
					// The genre key from GetAllGenres plus the track class, e.g. upnp:genre =
					// "Jazz" and upnp:class derivedfrom "object.item.audioItem.musicTrack".
					String criteria = ((MediaContainerCombo) currentMediaObject)
							.getDLNAGroupingKey()
							+ " and upnp:class derivedfrom \"object.item.audioItem.musicTrack\"";
					try {
						upnpservice
								.getControlPoint()
								.execute(
										new Search(cur_service, "0", criteria,
												"*", startingIndex, Long.valueOf(10L),
												Constants.SEARCH_DLNA_SORT_CRITERIA) {

											// Background-priority wrapper as above.
											public void run() {

												try {
													Process
															.setThreadPriority(10);
													super.run();
												} catch (Exception dp) {
													Log
															.e(
																	TAG,
																	">> Exception in run : GetAllAudiobyGenre");
													((IMediaContainer) currentMediaObject)
															.sourceCompleted(
																	device
																			.getIdentity()
																			.getUdn()
																			.getIdentifierString(),
																	0);
												} catch (OutOfMemoryError e) {
													Log
															.e(
																	TAG,
																	">> OutOfMemory in run : GetAllAudiobyGenre");
													((IMediaContainer) currentMediaObject)
															.sourceCompleted(
																	device
																			.getIdentity()
																			.getUdn()
																			.getIdentifierString(),
																	0);
												}
											}

											// Failure reports zero, then logs and tracks the
											// error.
											@Override
											public void failure(
													ActionInvocation invocation,
													UpnpResponse operation,
													String arg2) {
												((IMediaContainer) currentMediaObject)
														.sourceCompleted(device
																.getIdentity()
																.getUdn()
																.getIdentifierString(),
																0);
												Log.e(TAG, arg2);
												AnalyticsTracker.trackDLNAError(mContext,arg2);
											}

											@Override
											public void updateStatus(Status arg0) {

											}

											@Override
											public void received(
													final ActionInvocation actionInvocation,
													final DIDLContent didl) {

												// Early return sends no completion report.
												if (!continueThread(currentMediaObject)
														|| didl == null
														|| didl.getItems() == null)
													return;

												ListIterator<Item> listIterator = didl
														.getItems()
														.listIterator();
												while (listIterator.hasNext()) {
													synchronized (this) {
														Item tmp = listIterator
																.next();

														// Non-audio items are skipped.
														if (tmp instanceof AudioItem) {
															MediaFileDLNA t = new MediaFileDLNA(
																	tmp, device);
															items.add(t);
														} else {
															continue;
														}
													}
												}

												try {
													int returned_items = Integer
															.parseInt(actionInvocation
																	.getOutput(
																			"NumberReturned")
																	.toString());
													int available_items = Integer
															.parseInt(actionInvocation
																	.getOutput(
																			"TotalMatches")
																	.toString());

													// Done Sort the items
													Collections
															.sort(
																	items,
																	MediaObjectComparator.DISPLAY_COMPARATOR);
													// BROADCAST Done Sorting
													mContext
															.sendBroadcast(intentUpdate);

													// Paging and completion as in the other searches.
													if (((long) (startingIndex + returned_items)) < available_items
															&& continueThread(currentMediaObject)) {
														GetAllAudioByGenre(
																upnpservice,
																device,
																items,
																(long) (startingIndex + returned_items),
																mediaType,
																currentMediaObject);
													} else {
														((IMediaContainer) currentMediaObject)
																.sourceCompleted(
																		device
																				.getIdentity()
																				.getUdn()
																				.getIdentifierString(),
																		available_items);
													}

												} catch (NumberFormatException nfe) {
													// Parse failures broadcast "No Items" and report
													// zero.
													Intent intent = new Intent("No Items");
													mContext
															.sendBroadcast(intent);
													((IMediaContainer) currentMediaObject).sourceCompleted(
															device.getIdentity().getUdn()
																	.getIdentifierString(), 0);
												} catch (Exception e) {

													Intent intent = new Intent(
															"Unknown Exception");
													mContext
															.sendBroadcast(intent);
													((IMediaContainer) currentMediaObject).sourceCompleted(
															device.getIdentity().getUdn()
																	.getIdentifierString(), 0);
												}
											}
										});
					} catch (Exception e) {
						// Logged under the "Cling Error" tag, then zero is reported.
						Log.e("Cling Error", ">> GetAllAudiobyGenre");
						((IMediaContainer) currentMediaObject).sourceCompleted(
								device.getIdentity().getUdn()
										.getIdentifierString(), 0);
					}
				}
			}
		} else {
			Log.e(TAG, "No services to browse through");
		}
	}

	@SuppressWarnings("unchecked")
	public void GetAllAudioByArtist(final AndroidUpnpService upnpservice,
			final Device device, final Vector<MediaObject> items,
			final long startingIndex, final Constants.MEDIA_TYPE mediaType,
			final MediaObject currentMediaObject) {
		// Same broadcast scheme; the parent is an artist combo from GetAllArtist, whose key is the
		// bare title.
		final Intent intentUpdate = new Intent("Media_object_updated");
		intentUpdate.putExtra("ID", currentMediaObject.getID());
		if (device.hasServices()) {
			for (Service service : device.getServices()) {
				if (service.getServiceType().getType()
						.equals("ContentDirectory")) {
					final Service cur_service = service;
					// The bare title is escaped here, backslashes before quotes: artist A "B"
					// gives upnp:artist = "A \"B\"" after the musicTrack class condition.
					String criteria = "upnp:class derivedfrom \"object.item.audioItem.musicTrack\" and upnp:artist = \""
							+ ((MediaContainerCombo) currentMediaObject)
									.getDLNAGroupingKey().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
					try {
						upnpservice
								.getControlPoint()
								.execute(
										new Search(cur_service, "0", criteria,
												"*", startingIndex, Long.valueOf(10L),
												Constants.SEARCH_DLNA_SORT_CRITERIA) {

											// Background-priority wrapper as above.
											public void run() {

												try {
													Process
															.setThreadPriority(10);
													super.run();
												} catch (Exception dp) {
													Log
															.e(
																	TAG,
																	">> Exception in run : GetAllAudiobyArtist");
													((IMediaContainer) currentMediaObject)
															.sourceCompleted(
																	device
																			.getIdentity()
																			.getUdn()
																			.getIdentifierString(),
																	0);
												} catch (OutOfMemoryError e) {
													Log
															.e(
																	TAG,
																	">> OutOfMemory in run : GetAllAudiobyArtist");
													((IMediaContainer) currentMediaObject)
															.sourceCompleted(
																	device
																			.getIdentity()
																			.getUdn()
																			.getIdentifierString(),
																	0);
												}
											}

											// Failure reports zero, then logs and tracks the
											// error.
											@Override
											public void failure(
													ActionInvocation invocation,
													UpnpResponse operation,
													String arg2) {
												((IMediaContainer) currentMediaObject)
														.sourceCompleted(device
																.getIdentity()
																.getUdn()
																.getIdentifierString(),
																0);
												Log.e(TAG, arg2);
												AnalyticsTracker.trackDLNAError(mContext,arg2);
											}

											@Override
											public void updateStatus(Status arg0) {

											}

											@Override
											public void received(
													final ActionInvocation actionInvocation,
													final DIDLContent didl) {

												// Early return sends no completion report.
												if (!continueThread(currentMediaObject)
														|| didl == null
														|| didl.getItems() == null)
													return;

												ListIterator<Item> listIterator = didl
														.getItems()
														.listIterator();
												while (listIterator.hasNext()) {
													synchronized (this) {
														Item tmp = listIterator
																.next();

														// Non-audio items are skipped.
														if (tmp instanceof AudioItem) {
															MediaFileDLNA t = new MediaFileDLNA(
																	tmp, device);
															items.add(t);
														} else {
															continue;
														}
													}
												}

												try {
													int returned_items = Integer
															.parseInt(actionInvocation
																	.getOutput(
																			"NumberReturned")
																	.toString());
													int available_items = Integer
															.parseInt(actionInvocation
																	.getOutput(
																			"TotalMatches")
																	.toString());

													// Done Sort the items
													Collections
															.sort(
																	items,
																	MediaObjectComparator.DISPLAY_COMPARATOR);
													// BROADCAST Done Sorting
													mContext
															.sendBroadcast(intentUpdate);

													// Paging and completion as in the other searches.
													if (((long) (startingIndex + returned_items)) < available_items
															&& continueThread(currentMediaObject)) {
														GetAllAudioByArtist(
																upnpservice,
																device,
																items,
																(long) (startingIndex + returned_items),
																mediaType,
																currentMediaObject);
													} else {
														((IMediaContainer) currentMediaObject)
																.sourceCompleted(
																		device
																				.getIdentity()
																				.getUdn()
																				.getIdentifierString(),
																		available_items);
													}

												} catch (NumberFormatException nfe) {
													// Parse failures broadcast "No Items" and report
													// zero.
													Intent intent = new Intent(
															"No Items");
													mContext
															.sendBroadcast(intent);
													((IMediaContainer) currentMediaObject).sourceCompleted(
															device.getIdentity().getUdn()
																	.getIdentifierString(), 0);
												} catch (Exception e) {

													Intent intent = new Intent(
															"Unknown Exception");
													mContext
															.sendBroadcast(intent);
													((IMediaContainer) currentMediaObject).sourceCompleted(
															device.getIdentity().getUdn()
																	.getIdentifierString(), 0);
												}
											}
										});
					} catch (Exception e) {
						// Logged under the "Cling Error" tag, then zero is reported.
						Log.e("Cling Error", ">> GetAllAudioByArtist");
						((IMediaContainer) currentMediaObject).sourceCompleted(
								device.getIdentity().getUdn()
										.getIdentifierString(), 0);
					}
				}
			}
		} else {
			Log.e(TAG, "No services to browse through");
		}
	}

	@SuppressWarnings("unchecked")
	public void GetAllAudioFromPlaylist(final AndroidUpnpService upnpservice,
			final String containerId, final Vector<MediaObject> containers,
			final long startingIndex, final Device device,
			final MediaObject currentMediaObject) {
		// Uses its own action and is broadcast only once, after the last page, rather than after
		// every page.
		final Intent intentUpdate = new Intent("com.selteza.android.Playlist_audio_done");
		intentUpdate.putExtra("ID", currentMediaObject.getID());
		// A device without services is passed over with no log and no completion.
		if (device.hasServices()) {
			for (Service service : device.getServices()) {
				if (service.getServiceType().getType()
						.equals("ContentDirectory")) {
					// Browses the direct children of containerId, 10 at a time, with an empty sort
					// array, so items come back in whatever order the server uses.
					try {
						upnpservice.getControlPoint().execute(
								new Browse(service, containerId,
										BrowseFlag.DIRECT_CHILDREN, "*",
										startingIndex,
										Long.valueOf(10L),
										new SortCriterion[] {}) {

									// Failure reports zero, then logs and tracks the error.
									@Override
									public void failure(
											ActionInvocation invocation,
											UpnpResponse operation, String arg2) {
										((IMediaContainer) currentMediaObject)
												.sourceCompleted(device
														.getIdentity().getUdn()
														.getIdentifierString(),
														0);
										Log.e(TAG, arg2);
										AnalyticsTracker.trackDLNAError(mContext,arg2);
									}

									@Override
									public void updateStatus(Status arg0) {

									}

									// Background-priority wrapper as in the search methods.
									public void run() {

										try {
											Process
													.setThreadPriority(10);
											super.run();
										} catch (Exception dp) {
											Log.e(TAG,
													">> Exception in run : GetAllAudiobyFromPlaylist");
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(
															device.getIdentity()
																	.getUdn()
																	.getIdentifierString(),
															0);
										} catch (OutOfMemoryError e) {
											Log.e(TAG,
													">> OutOfMemory in run : GetAllAudiobyFromPlaylist");
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(
															device.getIdentity()
																	.getUdn()
																	.getIdentifierString(),
															0);
										}
									}

									@Override
									public void received(
											final ActionInvocation actionInvocation,
											final DIDLContent didl) {

										// Early return sends no completion and no broadcast.
										if (!continueThread(currentMediaObject)
												|| didl == null
												|| didl.getItems() == null)
											return;

										ListIterator<Item> listIterator = didl
												.getItems().listIterator();
										while (listIterator.hasNext()) {
											synchronized (this) {
												Item tmp = listIterator.next();

												// Only audio items from the playlist are kept.
												if (tmp instanceof AudioItem) {
													MediaFileDLNA t = new MediaFileDLNA(
															tmp, device);
													containers.add(t);
												} else {
													continue;
												}
											}
										}

										try {
											int returned_items = Integer
													.parseInt(actionInvocation
															.getOutput(
																	"NumberReturned")
															.toString());
											int available_items = Integer
													.parseInt(actionInvocation
															.getOutput(
																	"TotalMatches")
															.toString());

											// Unlike the search methods, pages are neither sorted
											// nor broadcast; the Vector is only appended to until
											// the last page.
											if (((long) (startingIndex + returned_items)) < available_items
													&& continueThread(currentMediaObject)) {
												// Spawn a new task to get the
												// rest of the items of this
												// container
												GetAllAudioFromPlaylist(
														upnpservice,
														containerId,
														containers,
														(long) (startingIndex + returned_items),
														device,
														currentMediaObject);
											} else {
												((IMediaContainer) currentMediaObject)
														.sourceCompleted(device
																.getIdentity()
																.getUdn()
																.getIdentifierString(),
																available_items);
                        // Runs after sourceCompleted and before the broadcast, so receivers of the
                        // done intent see the playlist already sorted by CommonUtils.SortPlaylist.
                        SortPlaylist(currentMediaObject);
												mContext
                                .sendBroadcast(intentUpdate);
											}

										} catch (NumberFormatException nfe) {
											// Parse failures broadcast "No Items" and report zero.
											Intent intent = new Intent(
													"No Items");
											mContext.sendBroadcast(intent);
											((IMediaContainer) currentMediaObject).sourceCompleted(
													device.getIdentity().getUdn()
															.getIdentifierString(), 0);
										} catch (Exception e) {

											// This branch only broadcasts "Unknown Exception";
											// sourceCompleted is not called from it.
											Intent intent = new Intent(
													"Unknown Exception");
											mContext.sendBroadcast(intent);
										}
									}
								});
					} catch (Exception e) {
						// Logged under the "Cling Error" tag, then zero is reported.
						Log.e("Cling Error", ">> GetAllAudioFromPlaylist");
						((IMediaContainer) currentMediaObject).sourceCompleted(
								device.getIdentity().getUdn()
										.getIdentifierString(), 0);
					}
				}
			}
		}
	}

	/**
	 * Reads one child of the container and, if it is an audio item carrying an albumArtURI
	 * property, stores that URI on folder; nothing is added to the containers Vector and no
	 * broadcast is sent.
	 */
	public void BrowseAlbumArt(final AndroidUpnpService upnpservice,
			final DIDLObject container, final Vector<MediaObject> containers,
			final long startingIndex, final Device device,
			final MediaObject currentMediaObject, final MediaContainerDLNA folder) {
		// A single sort criterion, so the child at startingIndex is chosen by the shared sort
		// order.
		final SortCriterion[] browse_criteria = { Constants.SEARCH_DLNA_SORT_CRITERIA };

		// Unlike the other methods, a null device is checked here and simply does nothing.
		if (device != null && device.hasServices()) {
			for (Service service : device.getServices()) {
				if (service.getServiceType().getType()
						.equals("ContentDirectory")) {
					// Falls back to the root container "0" when the container or its ID is null.
					String containerKey = "0";
					if (container != null && container.getId() != null)
						containerKey = container.getId();
					try {
						// Requests one child only; called with startingIndex 0, that is the first
						// child in sort order.
						upnpservice.getControlPoint().execute(
								new Browse(service, containerKey,
										BrowseFlag.DIRECT_CHILDREN, "*",
										startingIndex, Long.valueOf(1L),
										browse_criteria) {

									// An art lookup failure still reports zero on the parent
									// through sourceCompleted, then logs and tracks the error.
									@Override
									public void failure(
											ActionInvocation invocation,
											UpnpResponse operation, String arg2) {
										((IMediaContainer) currentMediaObject)
												.sourceCompleted(device
														.getIdentity().getUdn()
														.getIdentifierString(),
														0);
										Log.e(TAG, arg2);
										AnalyticsTracker.trackDLNAError(mContext,arg2);
									}

									@Override
									public void updateStatus(Status arg0) {

									}

									public void run() {

										try {
											// Priority 19 is Android's lowest thread priority,
											// below the 10 used for the list queries, so art
											// lookups yield to them.
											Process
													.setThreadPriority(19);
											super.run();
										} catch (Exception dp) {
											Log.e(TAG,
													">> Exception in run : BrowseAlbumArt");
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(
															device.getIdentity()
																	.getUdn()
																	.getIdentifierString(),
															0);
										} catch (OutOfMemoryError e) {
											Log.e(TAG,
													">> OutOfMemory in run : BrowseAlbumArt");
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(
															device.getIdentity()
																	.getUdn()
																	.getIdentifierString(),
															0);
										}
									}

									@Override
									public void received(
											final ActionInvocation actionInvocation,
											final DIDLContent didl) {

										// Returns when loading has stopped or the page holds
										// neither containers nor items.
										if (!continueThread(currentMediaObject)
												|| didl == null
												|| (didl.getContainers() == null && didl
														.getItems() == null))
											return;

										// Containers in the page are ignored; only items can
										// supply art.
										if (didl.getItems() != null) {
											ListIterator<Item> listIterator = didl
													.getItems().listIterator();
											while (listIterator.hasNext()) {
												Item tmp = listIterator.next();

												// Items that are not audio are passed over and the
												// loop keeps looking.
												if (tmp instanceof AudioItem) {
													List<DIDLObject.Property> prop = tmp
															.getProperties();
													// Property names are compared ignoring case; the
													// first albumArtURI value, converted with toString,
													// becomes the folder's art.
													for (DIDLObject.Property tmpProp : prop) {
														if (tmpProp
																.getDescriptorName()
																.equalsIgnoreCase(
																		"albumArtURI")) {
															folder
																	.setalbumArt(tmpProp
																			.getValue()
																			.toString());
															// Break out of
															// loop
															break;
														}
													}
													// Only the first audio item is inspected
													return;
												}
											}
										}
									}
								});
					} catch (Exception e) {
						// A throw from execute is only logged here; no completion is reported.
						Log.e("Cling Error", ">> BrowseAlbumArt");
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void BrowseContainer(final AndroidUpnpService upnpservice,
			final DIDLObject container, final Vector<MediaObject> containers,
			final long startingIndex, final Device device,
			final MediaObject currentMediaObject) {
		// Same broadcast scheme, sent after every page of the container.
		final Intent intentUpdate = new Intent("Media_object_updated");
		intentUpdate.putExtra("ID", currentMediaObject.getID());
		// A device without services is passed over silently.
		if (device.hasServices()) {

			for (Service service : device.getServices()) {
				if (service.getServiceType().getType()
						.equals("ContentDirectory")) {
					// Root "0" unless the container has an ID; the default sort applies unless the
					// container is a music album.
					String containerKey = "0";
					SortCriterion[] browse_criteria = { Constants.SEARCH_DLNA_SORT_CRITERIA };
					if (container != null && container.getId() != null) {
						containerKey = container.getId();
						// Music albums are detected by their upnp:class value containing the
						// musicAlbum class name.
						if (container.getClazz().getValue()
								.contains("object.container.album.musicAlbum")) {
							// Album tracks sort by ascending original track number first, with the
							// shared criterion as tie-breaker.
							SortCriterion s = new SortCriterion("+upnp:originalTrackNumber");
							browse_criteria = new SortCriterion[] { s,
									Constants.SEARCH_DLNA_SORT_CRITERIA };
						}
					}
					try {
						// Ten children per page from startingIndex, with the sort criteria chosen
						// above.
						upnpservice.getControlPoint().execute(
								new Browse(service, containerKey,
										BrowseFlag.DIRECT_CHILDREN, "*",
										startingIndex,
										Long.valueOf(10L),
										browse_criteria) {

									// Background-priority wrapper as in the search methods.
									public void run() {

										try {
											Process
													.setThreadPriority(10);
											super.run();
										} catch (Exception dp) {
											Log.e(TAG,
													">> Exception in run : BrowseContainer");
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(
															device.getIdentity()
																	.getUdn()
																	.getIdentifierString(),
															0);
										} catch (OutOfMemoryError e) {
											Log.e(TAG,
													">> OutOfMemory in run : BrowseContainer");
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(
															device.getIdentity()
																	.getUdn()
																	.getIdentifierString(),
															0);
										}
									}

									// Failure reports zero, then logs and tracks the error.
									@Override
									public void failure(
											ActionInvocation invocation,
											UpnpResponse operation, String arg2) {
										((IMediaContainer) currentMediaObject)
												.sourceCompleted(device
														.getIdentity().getUdn()
														.getIdentifierString(),
														0);
										Log.e(TAG, arg2);
										AnalyticsTracker.trackDLNAError(mContext,arg2);
									}

									@Override
									public void updateStatus(Status arg0) {

									}

									@Override
									public void received(
											final ActionInvocation actionInvocation,
											final DIDLContent didl) {

										// Proceeds when either list is present; a page of only
										// containers or only items is still handled.
										if (!continueThread(currentMediaObject)
												|| didl == null
												|| (didl.getContainers() == null && didl
														.getItems() == null))
											return;

										// Containers come first, then items, in the same Vector;
										// the sort below sets the final order.
										if (didl.getContainers() != null) {
											ListIterator<Container> listIterator = didl
													.getContainers()
													.listIterator();
											while (listIterator.hasNext()) {
												synchronized (this) {
													Container tmp = listIterator
															.next();
													// Containers rejected by
													// MediaScanner.isValidContainer are dropped and get
													// no art thread.
													if (MediaScanner
															.isValidContainer(tmp)) {

														MediaContainerDLNA folder = new MediaContainerDLNA(
																tmp, device);

														// Each valid sub-container starts its own
														// BrowseAlbumArtRunnable thread, which fills in the
														// folder's art later.
														containers.add(folder);
														// Fetch the album art in the background
														new Thread(new BrowseAlbumArtRunnable(
																DLNAQueryWrapper.this, device,
																currentMediaObject, folder)).start();
													}
												}
											}
										}

										if (didl.getItems() != null) {
											ListIterator<Item> listIterator = didl
													.getItems().listIterator();
											while (listIterator.hasNext()) {
												synchronized (this) {
													Item tmp = listIterator
															.next();
													MediaObject t = null;
													// Each media item is tagged with its file type and
													// sets the matching content flag on the parent;
													// other item classes are skipped.
													if (tmp instanceof AudioItem) {
														t = new MediaFileDLNA(
																tmp, device);
														t
																.setType(Constants.MEDIA_OBJECT_TYPE.MUSIC_FILE);
														currentMediaObject.hasAudio = true;
													} else if (tmp instanceof VideoItem) {
														t = new MediaFileDLNA(
																tmp, device);
														t
																.setType(Constants.MEDIA_OBJECT_TYPE.VIDEO_FILE);
														currentMediaObject.hasVideo = true;
													} else if (tmp instanceof ImageItem) {
														t = new MediaFileDLNA(
																tmp, device);
														t
																.setType(Constants.MEDIA_OBJECT_TYPE.PICTURE_FILE);
														currentMediaObject.hasPictures = true;
													} else {
														continue;
													}

													containers.add(t);
												}
											}
										}

										try {
											// Counts start at zero so a parse failure in the next
											// steps leaves nothing half set.
											int returned_items = 0;
											int available_items = 0;
											// Fewer than 10 items uses the server's
											// NumberReturned, which counts containers and items
											// together; exactly 10 items uses the item count.
											// Example: 3 containers and 7 items give
											// NumberReturned 10, so the next page starts at 10.
											if (didl.getItems().size() < 10)
												returned_items = Integer
														.parseInt(actionInvocation
																.getOutput(
																		"NumberReturned")
																.toString());
											else
												returned_items = didl
														.getItems().size();
											available_items = Integer
													.parseInt(actionInvocation
															.getOutput(
																	"TotalMatches")
															.toString());

											// The whole Vector, containers and files together, is
											// sorted after each page.
											Collections
													.sort(
															containers,
															MediaObjectComparator.DISPLAY_COMPARATOR);

											mContext
													.sendBroadcast(intentUpdate);

											// Recurses with the same container object, so the sort
											// criteria are rebuilt the same way for every page.
											if (((long) (startingIndex + returned_items)) < available_items
													&& continueThread(currentMediaObject)) {
												BrowseContainer(
														upnpservice,
														container,
														containers,
														(long) (startingIndex + returned_items),
														device,
														currentMediaObject);
											} else {
												((IMediaContainer) currentMediaObject)
														.sourceCompleted(device
																.getIdentity()
																.getUdn()
																.getIdentifierString(),
																available_items);
											}

										} catch (NumberFormatException nfe) {
											// Parse failures broadcast "No Items" and report zero.
											Intent intent = new Intent(
													"No Items");
											mContext.sendBroadcast(intent);
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(device
															.getIdentity()
															.getUdn()
															.getIdentifierString(),
															0);
										} catch (Exception e) {

											// Any other failure broadcasts "Unknown Exception" and
											// reports zero.
											Intent intent = new Intent(
													"Unknown Exception");
											mContext.sendBroadcast(intent);
											((IMediaContainer) currentMediaObject)
													.sourceCompleted(device
															.getIdentity()
															.getUdn()
															.getIdentifierString(),
															0);
										}
									}
								});
					} catch (Exception e) {
						// Logged under the "Cling Error" tag, then zero is reported.
						Log.e("Cling Error", ">> BrowseContainer");
						((IMediaContainer) currentMediaObject).sourceCompleted(
								device.getIdentity().getUdn()
										.getIdentifierString(), 0);
					}
				}
			}
		}
	}

	// --------------------- Top Level Media Browsing ----------------------
	// -------> End<-----
	final boolean continueThread(MediaObject currentMediaObject) {
		// True while the parent's UI or playlist is still loading; once both flags are false,
		// received() discards the next page and no further page is requested.
		return currentMediaObject.isLoadingUI()
				|| currentMediaObject.isPlaylistLoading();
	}

	/**
	 * Delegates to CommonUtils.SortPlaylist with the audio interface and both playback
	 * controllers; called once, after a playlist's last page.
	 */
	final void SortPlaylist(MediaObject currentMediaObject) {
		CommonUtils.SortPlaylist(currentMediaObject, audioInt,
				imageController, videoController);
	}

}
