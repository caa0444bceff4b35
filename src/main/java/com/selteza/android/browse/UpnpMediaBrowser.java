package com.selteza.android.browse;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.interfaces.PlayerController;
import com.selteza.android.playback.PlaybackManager;
import com.selteza.android.playback.PlaybackManager.PlaybackController;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.RootBrowser;
import com.selteza.android.structure.UpnpEntry;

import java.util.Vector;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.SortCriterion;

/**
 * The Class UpnpMediaBrowser
 * 
 */
public class UpnpMediaBrowser {

    /** The context. */
    Context context;

    /** The playback. */
    PlaybackController playback = null;

    /**
     * Instantiates a new media browser.
     * 
     * @param context
     *            the context
     */
    public UpnpMediaBrowser(final Context context) {
        super();
        this.context = context;
        // The queue is read once, at construction, and kept for the browser's lifetime.
        playback = PlaybackManager.getInstance(context).video();
    }

    /**
     * Checks if is browsable.
     * 
     * @param listener
     *            the listener
     * @return true, if is browsable
     */
    final boolean isBrowsable(final MediaObject listener) {
        // A listener is browsable when either isReady2 or isChecked is true.
        return listener.isReady2() || listener.isChecked();
    }

    /**
     * Browse media by type.
     * 
     * @param upnpService
     *            the upnp service
     * @param device
     *            the device
     * @param items
     *            the items
     * @param timestamp
     *            the timestamp
     * @param type
     *            the type
     * @param listener
     *            the listener
     */
    public void searchByType(final AndroidUpnpService upnpService, final Device device, Vector<MediaObject> items, long timestamp,
            MediaType type, MediaObject listener) {
        // The intent carries the listener's parcel UUID under ID and is handed to the callback
        // along with items. This method never broadcasts it.
        Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", listener.getParcelUuid());

        // device must not be null here, because only browseChildrenByType and browseContainer
        // check for null. Without services nothing is requested, and the listener gets no
        // showError, only a logged warning.
        if (device.hasServices()) {
            // We iterate through the services to invoke ContentDirectory
            // specific action
            for (Service service : device.getServices()) {
                // Only ContentDirectory services are searched. A device with several of them gets
                // one request per service, and all requests fill the same items vector.
                if (service.getServiceType().getType().equals("ContentDirectory")) {

                    String DLNAsearch = null;
                    // Types other than the four listed leave DLNAsearch null, and that null is
                    // passed to the search.
                    switch (type) {
                        case VIDEO:
                            DLNAsearch = "upnp:class derivedfrom \"object.item.videoItem\"";
                            break;
                        case PICTURE:
                            DLNAsearch = "upnp:class derivedfrom \"object.item.imageItem\"";
                            break;
                        case AUDIO:
                            DLNAsearch = "upnp:class derivedfrom \"object.item.audioItem\"";
                            break;
                        case PLAYLIST:
                            DLNAsearch = "upnp:class derivedfrom \"object.container.playlistContainer\"";
                            break;
                        default:
                            break;
                    }

                    try {
                        upnpService.getControlPoint().execute(
                                new DlnaSearchCallback(this, service, "0", DLNAsearch, "*", timestamp, 10L,
                                        new SortCriterion[] {
                                            MediaConstants.DEFAULT_SORT
                                        }, listener, device, type, items, intent, timestamp, upnpService));
                    } catch (Exception e) {
                        // A request that fails to start reports zero results for this device's
                        // UDN. listener must therefore also implement PlayerController, or this
                        // cast throws from inside the catch.
                        Logger.logError("Cling error.", e);
                        ((PlayerController) listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
                    }
                }
            }
        } else {
            Logger.logWarning("No services to browse through");
        }
    }

    /**
     * Browse tracks.
     * 
     * @param upnpService
     *            the upnp service
     * @param device
     *            the device
     * @param items
     *            the items
     * @param timestamp
     *            the timestamp
     * @param listener
     *            the listener
     */
    public void searchGenreArtistAlbum(final AndroidUpnpService upnpService, final Device device, Vector<MediaObject> items, long timestamp,
            MediaObject listener) {
        Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", listener.getParcelUuid());

        if (device.hasServices()) {
            // We iterate through the services to invoke ContentDirectory
            // specific action
            for (Service service : device.getServices()) {
                if (service.getServiceType().getType().equals("ContentDirectory")) {

                    // listener must be a UpnpEntry as well as a PlayerController. Its
                    // notifyListeners text leads the search, and "and" narrows it to music tracks.
                    String search = ((UpnpEntry) listener).notifyListeners()
                            + " and upnp:class derivedfrom \"object.item.audioItem.musicTrack\"";
                    try {
                        upnpService.getControlPoint().execute(
                                new AudioByAlbumSearch(this, service, "0", search, "*", timestamp, 10L,
                                        new SortCriterion[] {
                                            MediaConstants.DEFAULT_SORT
                                        }, listener, device, items, intent, timestamp, upnpService));
                    } catch (Exception e) {
                        Logger.logError("Cling error.", e);
                        ((PlayerController) listener)
                                .showError(device.getIdentity().getUdn().getIdentifierString(), 0);
                    }
                }
            }
        } else {
            Logger.logWarning("No services to browse through");
        }
    }

    /**
     * Browse by date range.
     * 
     * @param upnpService
     *            the upnp service
     * @param device
     *            the device
     * @param items
     *            the items
     * @param timestamp
     *            the timestamp
     * @param listener
     *            the listener
     * @param from
     *            the from
     * @param to
     *            the to
     */
    public void searchByDate(final AndroidUpnpService upnpService, final Device device, Vector<MediaObject> items, long timestamp,
            final MediaObject listener, final String from, final String to) {
        Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", listener.getParcelUuid());

        // Unlike the other search methods, a device without services is skipped silently, with no
        // log entry.
        if (device.hasServices()) {

            for (Service service : device.getServices()) {
                if (service.getServiceType().getType().equals("ContentDirectory")) {

                    String DLNAsearch = null;

                    // The media type comes from the listener, not from a parameter. Any type other
                    // than VIDEO or PICTURE returns from the whole method at once, so no service
                    // gets a request and showError is never called.
                    switch (listener.getMediaType()) {

                        case VIDEO:
                            DLNAsearch = "upnp:class derivedfrom \"object.item.videoItem\" and (dc:date >= \"";
                            break;
                        case PICTURE:
                            DLNAsearch = "upnp:class derivedfrom \"object.item.imageItem\" and (dc:date >= \"";
                            break;
                        default:
                            return;
                    }

                    // With from "A" and to "B", a picture search reads: upnp:class derivedfrom
                    // "object.item.imageItem" and (dc:date >= "A" and dc:date <= "B"). Both ends
                    // are inclusive.
                    String inParam = DLNAsearch + from + "\" and dc:date <= \"" + to + "\")";
                    // Results are ordered with DATE_SORT instead of DEFAULT_SORT.
                    try {
                        upnpService.getControlPoint().execute(
                                new GetPhotosWithinDateRange(this, service, "0", inParam, "*", timestamp, 10L,
                                        new SortCriterion[] {
                                            MediaConstants.DATE_SORT
                                        }, listener, device, from, to, items, intent, timestamp, upnpService));
                    } catch (Exception e) {
                        Logger.logError("Cling error.", e);
                        // showError runs only when the key from + "->" + to, for example "A->B",
                        // is in ProcessedIdRegistry. Otherwise the failure is only logged.
                        if (ProcessedIdRegistry.contains(from + "->" + to)) {
                            ((PlayerController) listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Browse children.
     * 
     * @param service
     *            the service
     * @param container
     *            the container
     * @param items
     *            the items
     * @param timestamp
     *            the timestamp
     * @param device
     *            the device
     * @param listener
     *            the listener
     */
    public void browseChildren(final AndroidUpnpService service, DIDLObject container, final Vector<MediaObject> items,
            long timestamp, final Device device, MediaObject listener) {
        // This is the same as browseChildrenByType with a null type.
        browseChildrenByType(service, container, items, timestamp, device, listener, null);
    }

    /**
     * Browse children by type.
     * 
     * @param upnpService
     *            the upnp service
     * @param container
     *            the container
     * @param items
     *            the items
     * @param timestamp
     *            the timestamp
     * @param device
     *            the device
     * @param listener
     *            the listener
     * @param type
     *            the type
     */
    public void browseChildrenByType(final AndroidUpnpService upnpService, final DIDLObject container, final Vector<MediaObject> items,
            long timestamp, final Device device, MediaObject listener, MediaConstants.MediaType type) {
        Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", listener.getParcelUuid());

        // Only this method and browseContainer accept a null device. A null device, or one without
        // services, shows the disconnected toast instead, and showError is not called.
        if (device != null && device.hasServices()) {
            // We iterate through the services to invoke ContentDirectory
            // specific action
            for (Service service : device.getServices()) {
                if (service.getServiceType().getType().equals("ContentDirectory")) {
                    // Object ID "0" is the ContentDirectory root. It is browsed when container or
                    // its ID is null.
                    String parent = "0";
                    SortCriterion[] criterion = new SortCriterion[] {
                        MediaConstants.DEFAULT_SORT
                    };

                    if (container != null && container.getId() != null) {
                        parent = container.getId();

                        // music albums are sorted by track number first
                        if (container.getClazz().getValue().contains("object.container.album.musicAlbum")) {
                            // The check uses contains, so any class value that includes
                            // object.container.album.musicAlbum gets this order. DEFAULT_SORT then
                            // orders tracks that share a number.
                            criterion = new SortCriterion[] {
                                    new SortCriterion("+upnp:originalTrackNumber"),
                                    MediaConstants.DEFAULT_SORT
                            };
                        }

                    }

                    try {
                        // Only the direct children of parent are requested. container is handed on
                        // as well, even when it is null.
                        upnpService.getControlPoint().execute(
                                new ContainerBrowse(this, service, parent, BrowseFlag.DIRECT_CHILDREN, "*", timestamp, 10L,
                                        criterion, listener, device, type, items, intent, timestamp, upnpService, container));
                    } catch (Exception e) {
                        Logger.logError("Cling error.", e);
                        ((PlayerController) listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
                    }
                }
            }
        } else {
            Toast.makeText(context, R.string.disconnected, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Browse container.
     * 
     * @param upnpService
     *            the upnp service
     * @param container
     *            the container
     * @param items
     *            the items
     * @param timestamp
     *            the timestamp
     * @param device
     *            the device
     * @param listener
     *            the listener
     * @param upnpEntry
     *            the upnp entry
     */
    public void browseContainer(final AndroidUpnpService upnpService, final DIDLObject container, final Vector<MediaObject> items, long timestamp,
            final Device device, MediaObject listener, UpnpEntry upnpEntry) {

        // One sort array is shared by every request this call makes.
        SortCriterion[] criterion = new SortCriterion[] {
            MediaConstants.DEFAULT_SORT
        };
        // This method takes no intent and never calls showError. A start failure is only logged,
        // and a null device or one without services does nothing.
        if (device != null && device.hasServices()) {

            for (Service service : device.getServices()) {
                if (service.getServiceType().getType().equals("ContentDirectory")) {
                    String parent = "0";
                    if (container != null && container.getId() != null) {
                        parent = container.getId();
                    }

                    try {
                        // This call passes 1L where the other methods pass 10L. It hands upnpEntry
                        // to AlbumArtBrowse instead of an items vector.
                        upnpService.getControlPoint().execute(
                                new AlbumArtBrowse(this, service, parent, BrowseFlag.DIRECT_CHILDREN, "*", timestamp, 1L, criterion,
                                        listener, device, upnpEntry));
                    } catch (Exception e) {
                        Logger.logError("Cling error.", e);
                    }

                }
            }
        }
    }

    /**
     * Browse albums by type.
     * 
     * @param service
     *            the service
     * @param device
     *            the device
     * @param items
     *            the items
     * @param timestamp
     *            the timestamp
     * @param type
     *            the type
     * @param listener
     *            the listener
     */
    public void searchAlbums(final AndroidUpnpService service, final Device device, Vector<MediaObject> items,
            long timestamp, MediaType type, MediaObject listener) {
        Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", listener.getParcelUuid());

        if (device.hasServices()) {
            // We iterate through the services to invoke ContentDirectory
            // specific action
            for (Service contentDirectory : device.getServices()) {
                // In this method service is the AndroidUpnpService and contentDirectory is the
                // device's Service. The request is executed on service's control point against
                // contentDirectory.
                if (contentDirectory.getServiceType().getType().equals("ContentDirectory")) {

                    String DLNAsearch = null;
                    // PLAYLIST and any other type not listed leave DLNAsearch null, and that null
                    // is passed to GetAllAlbums.
                    switch (type) {
                        case VIDEO:
                            DLNAsearch = "upnp:class derivedfrom \"object.container.album.videoAlbum\"";
                            break;
                        case PICTURE:
                            DLNAsearch = "upnp:class derivedfrom \"object.container.album.photoAlbum\"";
                            break;
                        case AUDIO:
                            DLNAsearch = "upnp:class derivedfrom \"object.container.album.musicAlbum\"";
                            break;
                        default:
                            break;
                    }

                    try {
                        service.getControlPoint()
                                .execute(
                                        new GetAllAlbums(this, contentDirectory, "0", DLNAsearch, "*", timestamp, 10L,
                                                new SortCriterion[] {
                                                    MediaConstants.DEFAULT_SORT
                                                }, listener, device, items, type, intent, timestamp, service));
                    } catch (Exception e) {
                        Logger.logError("Cling error.", e);
                        ((PlayerController) listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
                    }
                }
            }
        } else {
            Logger.logWarning("No services to browse through");
        }
    }

    /**
     * Browse album tracks.
     * 
     * @param service
     *            the service
     * @param device
     *            the device
     * @param items
     *            the items
     * @param timestamp
     *            the timestamp
     * @param listener
     *            the listener
     */
    public void searchGenreArtistAll(final AndroidUpnpService service, final Device device, Vector<MediaObject> items, long timestamp,
            MediaObject listener) {
        Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", listener.getParcelUuid());

        if (device.hasServices()) {
            // We iterate through the services to invoke ContentDirectory
            // specific action
            for (Service contentDirectory : device.getServices()) {
                if (contentDirectory.getServiceType().getType().equals("ContentDirectory")) {

                    // listener must be a RootBrowser as well as a PlayerController. Its
                    // notifyListeners text leads the search, narrowed to music tracks.
                    String search = ((RootBrowser) listener).notifyListeners()
                            + " and upnp:class derivedfrom \"object.item.audioItem.musicTrack\"";
                    try {
                        service.getControlPoint().execute(
                                new AllAudioByArtistGenreSearch(this, contentDirectory, "0", search, "*", timestamp, 10L,
                                        new SortCriterion[] {
                                            MediaConstants.DEFAULT_SORT
                                        }, listener, device, items, intent, timestamp, service));
                    } catch (Exception e) {
                        Logger.logError("Cling error.", e);
                        ((PlayerController) listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
                    }
                }
            }
        } else {
            Logger.logWarning("No services to browse through");
        }
    }

    /**
     * Browse artists.
     * 
     * @param service
     *            the service
     * @param device
     *            the device
     * @param items
     *            the items
     * @param timestamp
     *            the timestamp
     * @param type
     *            the type
     * @param listener
     *            the listener
     */
    public void searchArtists(final AndroidUpnpService service, final Device device, Vector<MediaObject> items,
            long timestamp, MediaType type, MediaObject listener) {
        Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", listener.getParcelUuid());

        if (device.hasServices()) {
            // We iterate through the services to invoke ContentDirectory
            // specific action
            for (Service contentDirectory : device.getServices()) {
                if (contentDirectory.getServiceType().getType().equals("ContentDirectory")) {

                    try {
                        // The search is fixed to musicArtist containers whatever type is. type is
                        // only handed on to GetAllArtists.
                        service.getControlPoint().execute(
                                new GetAllArtists(this, contentDirectory, "0",
                                        "upnp:class derivedfrom \"object.container.person.musicArtist\"", "*", timestamp, 10L,
                                        new SortCriterion[] {
                                            MediaConstants.DEFAULT_SORT
                                        }, listener, device, type, items, intent, timestamp, service));
                    } catch (Exception e) {
                        Logger.logError("Cling error.", e);
                        ((PlayerController) listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
                    }
                }
            }
        } else {
            Logger.logWarning("No services to browse through");
        }
    }

    /**
     * Browse artist tracks.
     * 
     * @param service
     *            the service
     * @param device
     *            the device
     * @param items
     *            the items
     * @param timestamp
     *            the timestamp
     * @param listener
     *            the listener
     */
    public void searchGenreAll(final AndroidUpnpService service, final Device device, Vector<MediaObject> items,
            long timestamp, MediaObject listener) {
        Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", listener.getParcelUuid());

        if (device.hasServices()) {
            // We iterate through the services to invoke ContentDirectory
            // specific action
            for (Service contentDirectory : device.getServices()) {
                if (contentDirectory.getServiceType().getType().equals("ContentDirectory")) {

                    // listener must be a RootBrowser as well as a PlayerController. Its
                    // notifyListeners text leads the search, narrowed to music tracks.
                    String search = ((RootBrowser) listener).notifyListeners()
                            + " and upnp:class derivedfrom \"object.item.audioItem.musicTrack\"";
                    try {
                        service.getControlPoint().execute(
                                new AllAudioByGenreSearch(this, contentDirectory, "0", search, "*", timestamp, 10L,
                                        new SortCriterion[] {
                                            MediaConstants.DEFAULT_SORT
                                        }, listener, device, items, intent, timestamp, service));
                    } catch (Exception e) {
                        Logger.logError("Cling error.", e);
                        ((PlayerController) listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
                    }
                }
            }
        } else {
            Logger.logWarning("No services to browse through");
        }
    }

    /**
     * Browse albums by artist.
     * 
     * @param service
     *            the service
     * @param device
     *            the device
     * @param items
     *            the items
     * @param timestamp
     *            the timestamp
     * @param type
     *            the type
     * @param listener
     *            the listener
     */
    public void searchArtist(final AndroidUpnpService service, final Device device, Vector<MediaObject> items,
            long timestamp, MediaType type, MediaObject listener) {
        Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", listener.getParcelUuid());

        if (device.hasServices()) {
            // We iterate through the services to invoke ContentDirectory
            // specific action
            for (Service contentDirectory : device.getServices()) {
                if (contentDirectory.getServiceType().getType().equals("ContentDirectory")) {

                    // If notifyListeners returns X, the search reads: upnp:class derivedfrom
                    // "object.container.album.musicAlbum" and upnp:artist = "X". The = operator
                    // asks for an exact artist match.
                    String DLNAsearch = "upnp:class derivedfrom \"object.container.album.musicAlbum\" and upnp:artist = \""
                            + GetAllGenres.escapeCriteriaValue(((RootBrowser) listener).notifyListeners()) + "\"";

                    try {
                        service.getControlPoint()
                                .execute(
                                        new GetAlbumByArtist(this, contentDirectory, "0", DLNAsearch, "*", timestamp, 10L,
                                                new SortCriterion[] {
                                                    MediaConstants.DEFAULT_SORT
                                                }, listener, device, items, intent, timestamp, service, type));
                    } catch (Exception e) {
                        Logger.logError("Cling error.", e);
                        ((PlayerController) listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
                    }
                }
            }
        } else {
            Logger.logWarning("No services to browse through");
        }
    }

    /**
     * Browse tracks by artist.
     * 
     * @param service
     *            the service
     * @param device
     *            the device
     * @param items
     *            the items
     * @param timestamp
     *            the timestamp
     * @param listener
     *            the listener
     */
    public void searchArtistAll(final AndroidUpnpService service, final Device device, Vector<MediaObject> items,
            long timestamp, MediaObject listener) {
        Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", listener.getParcelUuid());

        if (device.hasServices()) {
            // We iterate through the services to invoke ContentDirectory
            // specific action
            for (Service contentDirectory : device.getServices()) {
                if (contentDirectory.getServiceType().getType().equals("ContentDirectory")) {

                    // Same form as in searchArtist, but it matches music tracks:
                    // upnp:class derivedfrom "object.item.audioItem.musicTrack" and upnp:artist =
                    // "X".
                    String DLNAsearch = "upnp:class derivedfrom \"object.item.audioItem.musicTrack\" and upnp:artist = \""
                            + GetAllGenres.escapeCriteriaValue(((RootBrowser) listener).notifyListeners()) + "\"";

                    try {
                        service.getControlPoint().execute(
                                new AllAudioByArtistSearch(this, contentDirectory, "0", DLNAsearch, "*", timestamp, 10L,
                                        new SortCriterion[] {
                                            MediaConstants.DEFAULT_SORT
                                        }, listener, device, items, intent, timestamp, service));
                    } catch (Exception e) {
                        Logger.logError("Cling error.", e);
                        ((PlayerController) listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
                    }
                }
            }
        } else {
            Logger.logWarning("No services to browse through");
        }
    }

    /**
     * Browse genres.
     * 
     * @param service
     *            the service
     * @param device
     *            the device
     * @param items
     *            the items
     * @param timestamp
     *            the timestamp
     * @param type
     *            the type
     * @param listener
     *            the listener
     */
    public void searchGenres(final AndroidUpnpService service, final Device device, Vector<MediaObject> items, long timestamp,
            MediaType type, MediaObject listener) {
        Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", listener.getParcelUuid());

        if (device.hasServices()) {
            // We iterate through the services to invoke ContentDirectory
            // specific action
            for (Service contentDirectory : device.getServices()) {
                if (contentDirectory.getServiceType().getType().equals("ContentDirectory")) {

                    try {
                        // The search is fixed to musicGenre containers whatever type is. type is
                        // only handed on to GetAllGenres.
                        service.getControlPoint().execute(
                                new GetAllGenres(this, contentDirectory, "0",
                                        "upnp:class derivedfrom \"object.container.genre.musicGenre\"", "*", timestamp, 10L,
                                        new SortCriterion[] {
                                            MediaConstants.DEFAULT_SORT
                                        }, listener, device, type, items, intent, timestamp, service));
                    } catch (Exception e) {
                        Logger.logError("Cling error.", e);
                        ((PlayerController) listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
                    }
                }
            }
        } else {
            Logger.logWarning("No services to browse through");
        }

    }

    /**
     * Browse artist albums.
     * 
     * @param service
     *            the service
     * @param device
     *            the device
     * @param items
     *            the items
     * @param timestamp
     *            the timestamp
     * @param type
     *            the type
     * @param listener
     *            the listener
     */
    public void searchGenre(AndroidUpnpService service, Device device, Vector<MediaObject> items, long timestamp,
            MediaType type, MediaObject listener) {
        Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", listener.getParcelUuid());

        if (device.hasServices()) {
            // We iterate through the services to invoke ContentDirectory
            // specific action
            for (Service contentDirectory : device.getServices()) {
                if (contentDirectory.getServiceType().getType().equals("ContentDirectory")) {

                    // Here the notifyListeners text is the whole leading clause, not a quoted
                    // artist value as in searchArtist. It must already be a complete
                    // search expression before "and" is appended.
                    String search = ((RootBrowser) listener).notifyListeners()
                            + " and upnp:class derivedfrom \"object.container.person.musicArtist\"";
                    try {
                        service.getControlPoint().execute(
                                new ArtistByGenreSearch(this, contentDirectory, "0", search, "*", timestamp, 10L,
                                        new SortCriterion[] {
                                            MediaConstants.DEFAULT_SORT
                                        }, listener, device, type, items, intent, timestamp, service));
                    } catch (Exception e) {
                        Logger.logError("Cling error.", e);
                        ((PlayerController) listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
                    }
                }
            }
        } else {
            Logger.logWarning("No services to browse through");
        }

    }

    /**
     * Browse albums of artist.
     * 
     * @param service
     *            the service
     * @param device
     *            the device
     * @param items
     *            the items
     * @param timestamp
     *            the timestamp
     * @param type
     *            the type
     * @param listener
     *            the listener
     */
    public void searchGenreArtist(AndroidUpnpService service, Device device, Vector<MediaObject> items, long timestamp,
            MediaType type, MediaObject listener) {
        Intent intent = new Intent("Media_object_updated");
        intent.putExtra("ID", listener.getParcelUuid());

        if (device.hasServices()) {
            // We iterate through the services to invoke ContentDirectory
            // specific action
            for (Service contentDirectory : device.getServices()) {
                if (contentDirectory.getServiceType().getType().equals("ContentDirectory")) {

                    // As in searchGenre, the notifyListeners text must be a complete search
                    // expression, which is then narrowed to musicAlbum containers.
                    String search = ((RootBrowser) listener).notifyListeners()
                            + " and upnp:class derivedfrom \"object.container.album.musicAlbum\"";
                    try {
                        service.getControlPoint().execute(
                                new AlbumByArtistSearch(this, contentDirectory, "0", search, "*", timestamp, 10L,
                                        new SortCriterion[] {
                                            MediaConstants.DEFAULT_SORT
                                        }, listener, device, items, intent, timestamp, service, type));
                    } catch (Exception e) {
                        Logger.logError("Cling error.", e);
                        ((PlayerController) listener).showError(device.getIdentity().getUdn().getIdentifierString(), 0);
                    }
                }
            }
        } else {
            Logger.logWarning("No services to browse through");
        }

    }

}
