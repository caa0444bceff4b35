/*
 * Builds the top-level list for one browse category by sending requests to each enabled source and
 * collecting the results in this object's sub-item list. attach chooses a branch from the flow
 * path and, for each source provider, starts a loader thread, starts a UPnP search with this
 * object as the callback, or adds a folder entry. Each started request is stored in
 * pendingRequests under a source key. showError removes a key, and once the map is empty it runs
 * the listener and sets ready. reset clears the map and, in the by-date flows, can also forget the
 * registered date range so the same dates are queried again.
 */
package com.selteza.android.structure;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selteza.android.browse.MediaStoreHelper;
import com.selteza.android.browse.ProcessedIdRegistry;
import com.selteza.android.browse.UpnpMediaBrowser;
import com.selteza.android.helpers.DateRangeChecker;
import com.selteza.android.constants.MediaConstants;
import com.selteza.android.loader.AlbumCacheLoader;
import com.selteza.android.loader.AlbumLoader;
import com.selteza.android.loader.AlbumQueryTask;
import com.selteza.android.loader.AllMediaLoader;
import com.selteza.android.loader.ArtistQueryTask;
import com.selteza.android.loader.CollectionLoadTask;
import com.selteza.android.loader.DropboxCrawlTask;
import com.selteza.android.loader.MediaQueryTask;
import com.selteza.android.loader.MusicGenreLoader;
import com.selteza.android.loader.VideoPictureQueryTask;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.device.Identifiable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Root browse category that collects entries from every enabled source.
 */
public class RootBrowser extends DeviceSource {

	/**
	 * Set by setUrl and returned by getPath.
	 */
	private String parentId = null;
	/**
	 * Keys are the ids of source requests still running: the local source id, a DLNA device UDN,
	 * the Dropbox source type name, "VIDEONCOLLECTION", or "0" while attach is still starting the
	 * all-media requests. Values are always 0, so only key
	 * presence counts. Putting the same key twice leaves one entry, so two USB sources count as
	 * one request, while two DLNA servers with different UDNs count as two.
	 */
	private Map<String, Integer> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Written by setPath.
     */
    private String subtitle = null;
    /**
     * Set by setId and returned by notifyListeners.
     */
    private String path = null;
    private String unusedP = null;
    private String unusedQ = null;
    private String unusedR = null;
    /**
     * Range key that the last by-date attach registered in ProcessedIdRegistry after passing the
     * range check. Both reset(false) and the showError that empties the map remove it, so a later
     * attach with the same dates runs its queries again instead of returning early.
     */
    private String dateRange = null;
    /**
     * Each of these three flags is set once the matching playlists branch of attach has started
     * its collection load, not when that load finishes.
     */
    private boolean audioPlaylistsLoaded = false;
    private boolean videoPlaylistsLoaded = false;
    private boolean picturePlaylistsLoaded = false;

    /**
     * Uses an empty title. The media type and item kind are stored through the inherited setters,
     * as in the three-argument constructor.
     */
    public RootBrowser(MediaConstants.MediaType type,MediaConstants.ItemKind kind) {
        this(type, "",kind);
    }

    public RootBrowser(MediaConstants.MediaType type, String title,MediaConstants.ItemKind kind) {
        super();
        setMediaType(type);
        setTitle(title);
        setCallback(kind);
    }

    /**
     * Equal when the other object is any MediaObject whose title equals this one's, so a
     * RootBrowser can equal a different MediaObject subclass that has the same title. A
     * non-MediaObject argument throws ClassCastException, and a null title on the other object
     * throws NullPointerException. Both are swallowed and give false.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (this == obj) {
            isEqual = true;
        }
        else if (obj != null) {
            try {
                MediaObject other = (MediaObject) obj;
                isEqual = other.getTitle().equals(
                                getTitle());
            }
            catch (ClassCastException e) {
            }
            catch (NullPointerException e) {
            }
        }
        return isEqual;
    }

    /**
     * Reports the flag that release sets, that showError sets once nothing is pending, and that
     * loadSources sets after adding its entries.
     */
    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void setUrl(String url) {
        parentId = url;
    }

    /**
     * The value goes to subtitle, not to parentId, so it does not change what getPath returns.
     */
    @Override
    public void setPath(String parentId) {
        this.subtitle = parentId;
    }

    @Override
    public void setId(String id) {
        this.path = id;
    }

    /**
     * Returns the value last passed to setUrl, or null if setUrl was never called.
     */
    @Override
    public String getPath() {
        return parentId;
    }

    /**
     * Only marks this object ready. Pending keys and sub-items are left untouched.
     */
    @Override
    public void release() {
        ready = true;
    }

    public void reset(boolean keep) {
        // When keep is false in a by-date flow, removing the range lets the next attach with the
        // same dates pass the ProcessedIdRegistry check and query again.
        if (!keep && (getFlowPath() == MediaConstants.BrowseRoot.ROOT_PICTURE_BY_DATE || getFlowPath() == MediaConstants.BrowseRoot.ROOT_VIDEO_BY_DATE)) {
            ProcessedIdRegistry.remove(dateRange);
        }

        // Always cleared, so the next attach starts with no pending keys. A showError that arrives
        // while the map is empty runs the listener at once.
        pendingRequests.clear();
    }

    /**
     * Removes the key that attach stored for a finished request, so uuid must match that key
     * exactly. stateId is not read. Example: with keys {"0", udnA, udnB}, removing "0" and then
     * udnA leaves udnB and nothing fires. Removing udnB empties the map and runs the listener. An
     * unknown uuid removes nothing, but it still fires the listener if the map is already empty.
     */
    @Override
    public void showError(String uuid, int stateId) {
        pendingRequests.remove(uuid);

        // Only the call that leaves the map empty notifies; earlier calls just shrink it.
        if (pendingRequests.isEmpty()) {
            if (listener != null) {
                // The range is removed before the listener runs, so code reacting to the listener
                // can already attach again with the same dates.
                if(getFlowPath() == MediaConstants.BrowseRoot.ROOT_PICTURE_BY_DATE || getFlowPath() == MediaConstants.BrowseRoot.ROOT_VIDEO_BY_DATE) {
                    //need to remove dateRanges
                    ProcessedIdRegistry.remove(dateRange);
                }

                listener.execute();
            }

            // ready is set even when no listener is registered.
            ready = true;
        }
    }

    /**
     * Returns the id last passed to setId and notifies no one.
     */
    @Override
    public String notifyListeners() {
        return path;
    }

    /**
     * Used by the folder-style flows. Instead of querying media, it adds one browsable entry for
     * each enabled source. For AUDIO, Picasa and Facebook sources are left out.
     */
    private void loadSources(Context ctx,MediaConstants.MediaType mediaType){
        DeviceManager dm=DeviceManager.getInstance(false);
        ContentResolver cr=ctx.getContentResolver();


        // Every enabled source must be a MemorySource, or the cast throws ClassCastException.
        for(Identifiable src:dm.getEnabledSources()){
            MemorySource memSrc=(MemorySource)src;

            if(!memSrc.isEnabled()){
                continue;
            }

            if(mediaType.equals(MediaConstants.MediaType.AUDIO) && (src instanceof PicasaSource || src instanceof FacebookSource)){
                continue;
            }

            // DROPBOX, USB_BROWSE and allowed DLNA servers add keys to pendingRequests. Facebook
            // and Picasa only add an entry. Providers not named here are skipped.
            switch (memSrc.getProvider()){

                case DROPBOX:
                    // The crawl task receives dropboxEntry after it has been placed in the
                    // sub-item list with the parent's flow path.
                    pendingRequests.put(MediaConstants.SourceType.DROPBOX.toString(),0);
                    SimpleSource dropboxEntry=new SimpleSource("/", ctx.getString(R.string.source_dropbox),mediaType,MediaConstants.ItemKind.FOLDER);
                    dropboxEntry.setFlowPath(getFlowPath());
                    getSubItems().add(dropboxEntry);
                    DropboxCrawlTask.start(dropboxEntry,ctx,mediaType);
                break;

                case USB_BROWSE:
                    pendingRequests.put(MediaConstants.LOCAL_SOURCE_ID,0);
                    // The USB entry carries the source's file path and title, so opening it starts
                    // from that location.
                    MediaSource usbEntry=new MediaSource(mediaType,MediaConstants.ItemKind.FOLDER);
                    usbEntry.setFilePath(memSrc.getFilePath());
                    usbEntry.setTitle(memSrc.getTitle());
                    this.getSubItems().add(usbEntry);
                break;

                case DLNA:
                    // The type check uses this object's media type, while the entry is built with
                    // the mediaType argument.
                    if(((DlnaServer) memSrc).isTypeEnabled(this.getMediaType())) {
                        pendingRequests.put(((DlnaServer) memSrc).getDevice().getIdentity().getUdn().getIdentifierString(), 0);
                        UpnpEntry dlnaEntry = new UpnpEntry(((DlnaServer) memSrc).getDevice(), mediaType,MediaConstants.ItemKind.FOLDER);
                        this.getSubItems().add(dlnaEntry);
                    }
                break;

                case FACEBOOK:
                    FacebookFolderSource facebookEntry=new FacebookFolderSource(mediaType,ctx.getString(R.string.source_facebook),MediaConstants.ItemKind.FOLDER);
                    facebookEntry.setFlowPath(getFlowPath());
                    this.getSubItems().add(facebookEntry);
                break;

                case PICASA:
                    PicasaFolderSource picasaEntry=new PicasaFolderSource(mediaType,ctx.getString(R.string.source_picasa),MediaConstants.ItemKind.FOLDER);
                    picasaEntry.setFlowPath(getFlowPath());
                    this.getSubItems().add(picasaEntry);
                break;

            }
        }

        // The listener runs as soon as the entries are in the list, without waiting for showError
        // on the keys added above.
        if (listener != null) {
            listener.execute();
        }

        ready = true;

    }

    /**
     * Rebuilds the sub-item list for the current flow path. Each branch walks the enabled sources,
     * skips disabled ones and starts at most one request for each source. Providers not named in a
     * branch's switch are ignored. UPnP requests go only to servers that support search and allow
     * this object's media type. A flow path that matches no branch starts nothing.
     */
    @Override
    public  void attach(Context ctx){
        // Runs first so that a repeated attach rebuilds the list rather than adding to the
        // previous run's entries.
        this.resetSubItems();
        DeviceManager dm=DeviceManager.getInstance(false);
        ContentResolver cr=ctx.getContentResolver();

        if(getFlowPath()==MediaConstants.BrowseRoot.ROOT_MUSIC_ALL || getFlowPath()==MediaConstants.BrowseRoot.ROOT_VIDEO_ALL || getFlowPath()==MediaConstants.BrowseRoot.ROOT_PICTURE_ALL){
            // The placeholder "0" keeps the map non-empty while requests are still being started.
            // Without it, a request that finished early could empty the map and run the listener
            // before later sources were launched. The showError("0",0) after the loop removes it.
            pendingRequests.put("0",0);


            for(Identifiable src:dm.getEnabledSources()){
                MemorySource memSrc=(MemorySource)src;

                if(!memSrc.isEnabled()){
                    continue;
                }

                switch (memSrc.getProvider()){
                    case USB:
                        // Several USB sources share LOCAL_SOURCE_ID, so this guard starts a single
                        // MediaQueryTask for all of them.
                        if(!pendingRequests.containsKey(MediaConstants.LOCAL_SOURCE_ID)){
                            pendingRequests.put(MediaConstants.LOCAL_SOURCE_ID,0);
                            Thread usbBasedQueryTask=new Thread(new MediaQueryTask(this, cr, ctx,true));
                            usbBasedQueryTask.start();
                        }

                    break;

                    case DLNA:

                        // continue moves to the next source and skips the media type check.
                        if( !memSrc.supportsSearch()){
                            continue;
                        }

                        if(((DlnaServer) memSrc).isTypeEnabled(this.getMediaType())) {

                            // The key is the device UDN string, one for each server. It is added
                            // before the search starts, so the completion for that server has a
                            // key to remove.
                            pendingRequests.put(memSrc.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
                            UpnpMediaBrowser dlnaMusicBrowser = new UpnpMediaBrowser(ctx);
                            dlnaMusicBrowser.searchByType(dm.getUpnpService(), ((DlnaServer) memSrc).getDevice(), this.getSubItems(), 0L, getMediaType(),this);
                        }
                    break;

                    // The Facebook and Picasa tasks are started without adding any key to
                    // pendingRequests.
                    case FACEBOOK:
                        (new Thread(new VideoPictureQueryTask(this,cr,ctx))).start();
                        break;

                    case PICASA:
                        new Thread(new AllMediaLoader(this, cr, ctx)).start();
                        break;
                }
            }
            // Removes the placeholder. If every keyed request has already reported back, or none
            // was started, this runs the listener and sets ready.
            showError("0",0);


		}
        else if(getFlowPath()==MediaConstants.BrowseRoot.ROOT_MUSIC_ALL_ALBUMS || getFlowPath()==MediaConstants.BrowseRoot.ROOT_PICTURE_ALBUMS){

            // No placeholder key is added here, and each USB source starts its own AlbumQueryTask
            // under the shared LOCAL_SOURCE_ID key.
            for(Identifiable src:dm.getEnabledSources()){
                MemorySource memSrc=(MemorySource)src;

                if(!memSrc.isEnabled()){
                    continue;
                }

                switch (memSrc.getProvider()){
                    case USB:
                        pendingRequests.put(MediaConstants.LOCAL_SOURCE_ID,0);
                        new Thread(new AlbumQueryTask(this, cr, ctx,true)).start();
                    break;

                    case DLNA:

                        if( !memSrc.supportsSearch()){
                            continue;
                        }

                        if(((DlnaServer) memSrc).isTypeEnabled(this.getMediaType())) {
                            pendingRequests.put(memSrc.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
                            UpnpMediaBrowser dlnaAlbumsBrowser = new UpnpMediaBrowser(ctx);
                            dlnaAlbumsBrowser.searchAlbums(dm.getUpnpService(), ((DlnaServer) memSrc).getDevice(), this.getSubItems(), 0L, getMediaType(),this);
                        }


                    break;

                    case FACEBOOK:
                        new Thread(new AlbumLoader(this, cr, ctx)).start();
                    break;

                    case PICASA:
                        new Thread(new AlbumCacheLoader(this, cr,ctx)).start();
                    break;
                }
            }
        }
        else if(getFlowPath()==MediaConstants.BrowseRoot.ROOT_VIDEO_ALBUMS){
            // The folder flows only list sources, using the media type fixed by the flow path
            // rather than getMediaType.
            loadSources(ctx, MediaConstants.MediaType.VIDEO);
        }
        else if(getFlowPath()==MediaConstants.BrowseRoot.ROOT_MUSIC_ALL_FOLDERS){
            loadSources(ctx, MediaConstants.MediaType.AUDIO);
        }
        else if(getFlowPath()==MediaConstants.BrowseRoot.ROOT_PICTURE_FOLDERS){
            loadSources(ctx, MediaConstants.MediaType.PICTURE);
        }
		else if(getFlowPath()==MediaConstants.BrowseRoot.ROOT_MUSIC_ALL_ARTISTS){

            // The three artist flows run ArtistQueryTask for USB; they differ only in which
            // UpnpMediaBrowser search is used for DLNA.
            for(Identifiable src:dm.getEnabledSources()){
                MemorySource memSrc=(MemorySource)src;

                if(!memSrc.isEnabled()){
                    continue;
                }

                switch (memSrc.getProvider()){
                    case USB:
                        pendingRequests.put(MediaConstants.LOCAL_SOURCE_ID,0);
                        new Thread(new ArtistQueryTask(this,cr,ctx,true)).start();
                    break;

                    case DLNA:
                        if( !memSrc.supportsSearch()){
                            continue;
                        }

                        if(((DlnaServer) memSrc).isTypeEnabled(this.getMediaType())) {
                            pendingRequests.put(memSrc.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
                            UpnpMediaBrowser dlnaArtistsBrowser = new UpnpMediaBrowser(ctx);
                            dlnaArtistsBrowser.searchArtists(dm.getUpnpService(), ((DlnaServer) memSrc).getDevice(), this.getSubItems(), 0L, getMediaType(),this);
                        }
                    break;
                }
            }
		}
        else if(getFlowPath()==MediaConstants.BrowseRoot.ROOT_MUSIC_ALL_ARTISTS_ARTIST){
            for(Identifiable src:dm.getEnabledSources()){
                MemorySource memSrc=(MemorySource)src;

                if(!memSrc.isEnabled()){
                    continue;
                }

                switch (memSrc.getProvider()){
                    case USB:
                        pendingRequests.put(MediaConstants.LOCAL_SOURCE_ID,0);
                        new Thread(new ArtistQueryTask(this,cr,ctx,true)).start();
                    break;

                    case DLNA:
                        if( !memSrc.supportsSearch()){
                            continue;
                        }

                        if(((DlnaServer) memSrc).isTypeEnabled(this.getMediaType())) {
                            pendingRequests.put(memSrc.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
                            UpnpMediaBrowser dlnaAlbumsBrowser = new UpnpMediaBrowser(ctx);
                            dlnaAlbumsBrowser.searchArtist(dm.getUpnpService(), ((DlnaServer) memSrc).getDevice(), this.getSubItems(), 0L,getMediaType(), this);
                        }
                    break;

                }
            }
        }
        else if(getFlowPath()==MediaConstants.BrowseRoot.ROOT_MUSIC_ALL_ARTISTS_ARTIST_ALL){
            for(Identifiable src:dm.getEnabledSources()){
                MemorySource memSrc=(MemorySource)src;

                if(!memSrc.isEnabled()){
                    continue;
                }

                switch (memSrc.getProvider()){
                    case USB:
                        pendingRequests.put(MediaConstants.LOCAL_SOURCE_ID,0);
                        new Thread(new ArtistQueryTask(this,cr,ctx,true)).start();
                    break;

                    case DLNA:
                        if( !memSrc.supportsSearch()){
                            continue;
                        }

                        if(((DlnaServer) memSrc).isTypeEnabled(this.getMediaType())) {
                            pendingRequests.put(memSrc.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
                            UpnpMediaBrowser dlnaAlbumsBrowser = new UpnpMediaBrowser(ctx);
                            // searchArtistAll gets no media type argument, unlike searchArtists
                            // and searchArtist.
                            dlnaAlbumsBrowser.searchArtistAll(dm.getUpnpService(), ((DlnaServer) memSrc).getDevice(), this.getSubItems(), 0L, this);
                        }
                    break;

                }
            }
        }
        else if(getFlowPath()==MediaConstants.BrowseRoot.ROOT_MUSIC_ALL_GENRES){

            // The five genre flows all run MusicGenreLoader for USB; they differ only in which
            // UpnpMediaBrowser search is used for DLNA.
            for(Identifiable src:dm.getEnabledSources()){
                MemorySource memSrc=(MemorySource)src;

                if(!memSrc.isEnabled()){
                    continue;
                }

                switch (memSrc.getProvider()){
                    case USB:
                        pendingRequests.put(MediaConstants.LOCAL_SOURCE_ID,0);
                        new Thread(new MusicGenreLoader(this, cr, ctx,true)).start();
                    break;

                    case DLNA:
                        if( !memSrc.supportsSearch()){
                            continue;
                        }

                        if(((DlnaServer) memSrc).isTypeEnabled(this.getMediaType())) {
                            pendingRequests.put(memSrc.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
                            UpnpMediaBrowser dlnaGenresBrowser = new UpnpMediaBrowser(ctx);
                            dlnaGenresBrowser.searchGenres(dm.getUpnpService(), ((DlnaServer) memSrc).getDevice(), this.getSubItems(), 0L,getMediaType(), this);

                        }


                    break;
                }
            }

		}
        else if(getFlowPath()==MediaConstants.BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE){
            for(Identifiable src:dm.getEnabledSources()){
                MemorySource memSrc=(MemorySource)src;

                if(!memSrc.isEnabled()){
                    continue;
                }

                switch (memSrc.getProvider()){
                    case USB:
                        pendingRequests.put(MediaConstants.LOCAL_SOURCE_ID,0);
                        new Thread(new MusicGenreLoader(this, cr, ctx,true)).start();
                    break;

                    case DLNA:
                        if( !memSrc.supportsSearch()){
                            continue;
                        }

                        if(((DlnaServer) memSrc).isTypeEnabled(this.getMediaType())) {
                            pendingRequests.put(memSrc.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
                            UpnpMediaBrowser dlnaGenresBrowser = new UpnpMediaBrowser(ctx);
                            dlnaGenresBrowser.searchGenre(dm.getUpnpService(), ((DlnaServer) memSrc).getDevice(), this.getSubItems(), 0L, getMediaType(),this);

                        }
                    break;
                }
            }
		}
        else if(getFlowPath()==MediaConstants.BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST){

            for(Identifiable src:dm.getEnabledSources()){
                MemorySource memSrc=(MemorySource)src;

                if(!memSrc.isEnabled()){
                    continue;
                }

                switch (memSrc.getProvider()){
                    case USB:
                        pendingRequests.put(MediaConstants.LOCAL_SOURCE_ID,0);
                        new Thread(new MusicGenreLoader(this, cr, ctx,true)).start();
                    break;

                    case DLNA:
                        if( !memSrc.supportsSearch()){
                            continue;
                        }

                        if(((DlnaServer) memSrc).isTypeEnabled(this.getMediaType())) {
                            pendingRequests.put(memSrc.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
                            UpnpMediaBrowser dlnaGenreBrowser = new UpnpMediaBrowser(ctx);
                            dlnaGenreBrowser.searchGenreArtist(dm.getUpnpService(), ((DlnaServer) memSrc).getDevice(), this.getSubItems(), 0L,getMediaType(), this);
                        }
                    break;
                }
            }
		}
        else if(getFlowPath()==MediaConstants.BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ARTIST_ALL){
            for(Identifiable src:dm.getEnabledSources()){
                MemorySource memSrc=(MemorySource)src;

                if(!memSrc.isEnabled()){
                    continue;
                }

                switch (memSrc.getProvider()){
                    case USB:
                        pendingRequests.put(MediaConstants.LOCAL_SOURCE_ID,0);
                        new Thread(new MusicGenreLoader(this, cr, ctx,true)).start();
                    break;

                    case DLNA:
                        if( !memSrc.supportsSearch()){
                            continue;
                        }

                        if(((DlnaServer) memSrc).isTypeEnabled(this.getMediaType())) {
                            pendingRequests.put(memSrc.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
                            UpnpMediaBrowser dlnaGenreArtistBrowser = new UpnpMediaBrowser(ctx);
                            // searchGenreArtistAll, like searchGenreAll below, is called without a
                            // media type.
                            dlnaGenreArtistBrowser.searchGenreArtistAll(dm.getUpnpService(), ((DlnaServer) memSrc).getDevice(), this.getSubItems(), 0L,  this);
                        }

                    break;
                }
            }
		}
        else if(getFlowPath()==MediaConstants.BrowseRoot.ROOT_MUSIC_ALL_GENRES_GENRE_ALL){
            for(Identifiable src:dm.getEnabledSources()){
                MemorySource memSrc=(MemorySource)src;

                if(!memSrc.isEnabled()){
                    continue;
                }

                switch (memSrc.getProvider()){
                    case USB:
                        pendingRequests.put(MediaConstants.LOCAL_SOURCE_ID,0);
                        new Thread(new MusicGenreLoader(this, cr, ctx,true)).start();
                    break;

                    case DLNA:
                        if( !memSrc.supportsSearch()){
                            continue;
                        }

                        if(((DlnaServer) memSrc).isTypeEnabled(this.getMediaType())) {
                            pendingRequests.put(memSrc.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
                            UpnpMediaBrowser dlnaGenreAllBrowser = new UpnpMediaBrowser(ctx);
                            dlnaGenreAllBrowser.searchGenreAll(dm.getUpnpService(), ((DlnaServer) memSrc).getDevice(), this.getSubItems(), 0L, this);
                        }
                    break;
                }
            }
		}
        else if(getFlowPath()==MediaConstants.BrowseRoot.ROOT_MUSIC_ALL_PLAYLISTS){

            // The playlist action comes from getPlaylistAction. The create-playlist item is offered
            // only when it is NONE, and it is added before any loader starts.
            MediaConstants.PlaylistAction playlistAction= AviaTheApp.getInstance().getPlaylistAction();

            // Show the create playlist item when there is no playlist action.
            if (playlistAction == MediaConstants.PlaylistAction.NONE){
                NewPlaylistItem newItem = new NewPlaylistItem(MediaConstants.MediaType.AUDIO, ctx);
                this.getSubItems().add(newItem);
            }

            // Playlist media comes from MediaQueryTask on USB and from a type search on each DLNA
            // server, without the placeholder key used by the all-media flow.
            for(Identifiable src:dm.getEnabledSources()){
                MemorySource memSrc=(MemorySource)src;

                if(!memSrc.isEnabled()){
                    continue;
                }

                switch (memSrc.getProvider()){
                    case USB:
                        pendingRequests.put(MediaConstants.LOCAL_SOURCE_ID,0);
                        new Thread(new MediaQueryTask(this, cr, ctx, true)).start();
                    break;

                    case DLNA:
                        if( !memSrc.supportsSearch()){
                            continue;
                        }

                        if(((DlnaServer) memSrc).isTypeEnabled(this.getMediaType())) {
                            pendingRequests.put(memSrc.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
                            UpnpMediaBrowser dlnaPlaylistBrowser = new UpnpMediaBrowser(ctx);
                            dlnaPlaylistBrowser.searchByType(dm.getUpnpService(), ((DlnaServer) memSrc).getDevice(), this.getSubItems(), 0L, getMediaType(),this);
                        }

                    break;
                }
            }

            // The stored collection load is tracked under the fixed key "VIDEONCOLLECTION", which
            // the video and picture playlist flows also use.
            pendingRequests.put("VIDEONCOLLECTION",0);
            new Thread(new CollectionLoadTask(this,MediaConstants.MediaType.AUDIO, cr,ctx)).start();

            audioPlaylistsLoaded=true;

		}
        else if(getFlowPath()==MediaConstants.BrowseRoot.ROOT_VIDEO_PLAYLISTS){

            // The video and picture playlist flows query no devices; they only offer the create
            // item and load the stored collection.
            MediaConstants.PlaylistAction playlistAction=AviaTheApp.getInstance().getPlaylistAction();

            // Show the create playlist item when there is no playlist action.
            if (playlistAction == MediaConstants.PlaylistAction.NONE){
                NewPlaylistItem newItem = new NewPlaylistItem(MediaConstants.MediaType.VIDEO, ctx);
                this.getSubItems().add(newItem);
            }

            pendingRequests.put("VIDEONCOLLECTION",0);
            new Thread(new CollectionLoadTask(this,MediaConstants.MediaType.VIDEO, cr,ctx)).start();

            videoPlaylistsLoaded=true;
		}
        else if(getFlowPath()==MediaConstants.BrowseRoot.ROOT_PICTURE_PLAYLISTS){

            MediaConstants.PlaylistAction playlistAction=AviaTheApp.getInstance().getPlaylistAction();

            // Show the create playlist item when there is no playlist action.
            if (playlistAction == MediaConstants.PlaylistAction.NONE){
                NewPlaylistItem newItem = new NewPlaylistItem(MediaConstants.MediaType.PICTURE, ctx);
                this.getSubItems().add(newItem);
            }

            pendingRequests.put("VIDEONCOLLECTION",0);
            new Thread(new CollectionLoadTask(this,MediaConstants.MediaType.PICTURE, cr,ctx)).start();

            picturePlaylistsLoaded=true;
		}
        else if(getFlowPath()==MediaConstants.BrowseRoot.ROOT_PICTURE_BY_DATE || getFlowPath()==MediaConstants.BrowseRoot.ROOT_VIDEO_BY_DATE){
            // Each by-date flow reads its own pair of preference keys. A missing key gives an
            // empty string.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);

            String fromDate="";
            String toDate="";

            if(getFlowPath()==MediaConstants.BrowseRoot.ROOT_PICTURE_BY_DATE) {
                fromDate = preferences.getString("picture_from_date", "");
                toDate = preferences.getString("picture_to_date", "");
            }
            else{
                fromDate = preferences.getString("video_from_date", "");
                toDate = preferences.getString("video_to_date", "");
            }

            //range key of the selected dates
            String rangeKey=fromDate+"->"+toDate;

            // For a from value F and a to value T, the key is "F->T". If the range check passes
            // and that key is already registered, attach returns without starting any request.
            if(DateRangeChecker.isWithinDateRange(ctx,getMediaType())) {

                if(ProcessedIdRegistry.contains(rangeKey)){
                    //no need to process
                    return;
                }

                // The registry is cleared before adding, so it holds only the current range.
                // Switching to new dates and back therefore queries again.
                ProcessedIdRegistry.clear();
                ProcessedIdRegistry.add(rangeKey);
                dateRange=rangeKey;
            }
            else{
                // When the range check fails, no request starts. Removing "0" finds nothing, but
                // if the map is empty the listener runs and ready is set, so the caller is not
                // left waiting.
                showError("0",0);
                return;
            }

            for (Identifiable src : dm.getEnabledSources()) {
                MemorySource memSrc = (MemorySource) src;

                if(!memSrc.isEnabled()){
                    continue;
                }

                switch (memSrc.getProvider()) {
                    case USB:

                        // Uses the same guard as the all-media branch, so several USB sources
                        // trigger a single date query.
                        if(!pendingRequests.containsKey(MediaConstants.LOCAL_SOURCE_ID)){
                            pendingRequests.put(MediaConstants.LOCAL_SOURCE_ID, 0);
                            // queryByDate is called here without wrapping it in a new Thread, and
                            // it receives the selected from and to strings.
                            new MediaStoreHelper(ctx).queryByDate(ctx.getContentResolver(),10L,this,true, fromDate, toDate);
                        }
                    break;

                    case DLNA:
                        if (!memSrc.supportsSearch()) {
                            continue;
                        }

                        if (((DlnaServer) memSrc).isTypeEnabled(this.getMediaType())) {
                            pendingRequests.put(memSrc.getDevice().getIdentity().getUdn().getIdentifierString(), 0);
                            UpnpMediaBrowser dlnaAlbumsBrowser = new UpnpMediaBrowser(ctx);
                            // The same from and to strings are passed to each DLNA server that
                            // supports search and allows this media type.
                            dlnaAlbumsBrowser.searchByDate(dm.getUpnpService(), ((DlnaServer) memSrc).getDevice(), this.getSubItems(), 0L, this, fromDate, toDate);
                        }
                        break;
                }
            }
		}
    }

}
