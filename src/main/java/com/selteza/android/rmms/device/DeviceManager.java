/*
 * Tracks media sources and renderers reported by provider registrars, records registered sources
 * in a state map, and forwards additions, removals and changes to listeners. There are two
 * singletons. The local one wires only a SourceRegistrar for USB. The network one first asks the
 * database to purge sources, and when that finishes ProvidersInitCallback registers the DLNA, USB
 * and other registrars with this object as their listener. The network instance also moves legacy
 * preference flags into the database and loads stored sources so their scan history can be
 * checked. A newly added source is inserted through the database and probed by three category
 * queries, and listeners hear of it only after the insert calls back.
 */
package com.selteza.android.rmms.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.dlnaserver.HexDigest;
import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.AviaTheApp;
import com.selteza.android.mediaplayer.R;
import com.selteza.android.mediaplayer.stub.SourceRegistrar;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.rmms.database.MediaDatabase;
import com.selteza.android.rmms.device.upnp.UpnpDeviceManager;
import com.selteza.android.rmms.query.QueryListener;
import com.selteza.android.rmms.query.QueryManager;
import com.selteza.android.rmms.request.SourceScanTask;
import com.selteza.android.rmms.scan.ScanManager;
import com.selteza.android.rmms.type.CommandScheduler;
import com.selteza.android.rmms.type.MediaTypes;
import com.selteza.android.structure.DlnaServer;
import com.selteza.android.structure.LocalDatabaseSource;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaRenderer;
import com.selteza.android.structure.MemorySource;
import com.selteza.android.structure.UsbStorageSource;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.model.meta.Device;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * DeviceManager keeps track of the media sources and renderers reported by the
 * device providers and forwards their changes to the registered listeners.
 */
public class DeviceManager implements RendererListener, SourceListener {
    /**
     * One instance per mode, built lazily by getInstance with double-checked locking; volatile
     * keeps the published reference visible across threads.
     */
    private static volatile DeviceManager dlnaInstance = null;
    private static volatile DeviceManager localInstance = null;
    /**
     * Renderers currently known, added and removed through the RendererListener callbacks;
     * getDevices hands out a clone so callers can iterate while this changes.
     */
    Vector<Identifiable> devices = null;
    /**
     * Registrars by source type. The network instance fills this only once the purge callback
     * runs, so refresh and startSearch do nothing before then.
     */
    Hashtable<MediaConstants.SourceType, DeviceListenerRegistrar> providers =
            new Hashtable<MediaConstants.SourceType, DeviceListenerRegistrar>();
    /**
     * A source counts as registered exactly while it has an entry here: addSource puts one and
     * onSourceRemoved drops it. Listeners that replay existing sources read only these keys.
     */
    Map<MediaDevice, SourceState> sourceStates =
            new ConcurrentHashMap<MediaDevice, SourceState>();
    /**
     * Listeners that SourceAddedNotifier and SourceOfflineNotifier iterate; addListener ignores
     * null and duplicates.
     */
    Set<SourceListener> listeners = new HashSet<SourceListener>();
    private RendererListener deviceListener = null;
    /**
     * Legacy "DLNA Sources" preferences. The editor and snapshot are set only when this is
     * non-null, and migrateOldPrefs checks all three before doing anything.
     */
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor prefsEditor = null;
    /**
     * Read once in the constructor, so migrateOldPrefs sees the stored values even after the
     * editor has removed keys.
     */
    private Map<String, ?> prefsSnapshot = null;
    /**
     * Maps each outstanding category query id to the source it probes; the first usable result
     * removes every id belonging to that source.
     */
    private Map<UUID, MediaDevice> pendingSources =
            new ConcurrentHashMap<UUID, MediaDevice>();
    /**
     * The three query ids issued per source by registerSourceTypes, kept so that a confirming
     * result can cancel the sibling queries.
     */
    private Map<MediaDevice, UUID[]> sourceRequests =
            new ConcurrentHashMap<MediaDevice, UUID[]>();
    /**
     * Guards startSearch so the DLNA provider's initial search runs once, until resetSearch clears
     * it.
     */
    private boolean searchStarted = false;
    private boolean local;

    /**
     * The local instance registers itself with a USB source registrar right away. The network
     * instance queues a purge whose callback installs the providers, moves the legacy enabled list
     * into the database, and then asks for stored sources so queryMediaTypes can run for each one.
     */
    private DeviceManager(boolean isLocal) {
        local = isLocal;
        devices = new Vector<Identifiable>();

        if (isLocal) {
            DeviceListenerRegistrar deviceRegistrar = new SourceRegistrar();
            providers.put(MediaConstants.SourceType.USB, deviceRegistrar);

            deviceRegistrar.addListener(this);
        } else {
            MediaDatabase database = MediaDatabase.getInstance(AviaTheApp.getInstance());
            // Passing this twice makes the same object both the manager whose providers table gets
            // filled and the listener that every registrar reports to.
            database.purgeAll(new ProvidersInitCallback(this, this), CommandScheduler.NORMAL);

            Context ctx = MainActivity.getAppContext();
            this.prefs = ctx.getSharedPreferences("DLNA Sources", Context.MODE_PRIVATE);
            if (null != this.prefs) {
                this.prefsEditor = this.prefs.edit();
                this.prefsSnapshot = this.prefs.getAll();
                loadEnabledUdns();
            }

            MediaDatabase.getInstance(AviaTheApp.getInstance()).loadSources(false, false, new SourcesLoadCallback(this), CommandScheduler.NORMAL);
        }
    }

    /**
     * Probe listener for one category query; only onReceive acts, and the other QueryListener
     * callbacks do nothing.
     */
    class MediaScanListener implements QueryListener {
        final DeviceManager outer = DeviceManager.this;

        private MediaScanListener() {
        }

        @Override
        public void onStart(UUID requestId) {

        }

        @Override
        public void onReceive(UUID requestId,
                List<MediaObject> results,
                int total,
                int start) {
            // Only the first item is needed: any result shows the server serves that category, and
            // its file path supplies the host and port.
            if (null != results && results.size() >= 1) {
                MediaObject item = (MediaObject)results.get(0);

                // A missing id means the source was already confirmed by another category or its
                // probes were cleared, so this result is ignored.
                if (pendingSources.containsKey(requestId)) {
                    // We're matching up a MediaScan result with a MediaDevice so
                    // it gets added to the MediaDatabase.
                    MediaDevice src = pendingSources.get(requestId);
                    String dlnaUri = item.getFilePath();
                    // An item without a file path leaves the probe pending, so a later page or
                    // another category can still confirm the source.
                    if (null != dlnaUri) {
                        // Uri.getPort returns -1 when the path names no port, and that value is
                        // passed on unchanged.
                        Uri uri = Uri.parse(dlnaUri);
                        String host = uri.getHost();
                        int port = uri.getPort();
                        Context ctx = MainActivity.getAppContext();
                        MediaDatabase dlnaSource = MediaDatabase.getInstance(ctx);
                        // The host and port go to updateThumbnail on the UI queue, with
                        // NotifyAddedCallback receiving the source, host and port.
                        dlnaSource.updateThumbnail(src, host, port, new NotifyAddedCallback(this, src, host, port), CommandScheduler.UI);

                        // Remove all pending requests for this MediaDevice, it only requires one
                        // Audio/Video/PhotoQuery to say for positive it exists.
                        pendingSources.remove(requestId);
                        QueryManager mgr = QueryManager.getInstance(ctx);
                        // Each sibling id is dropped from pendingSources and cancelled, including
                        // the id that just answered. Removing the array means this loop runs once
                        // per probe round.
                        UUID[] requests = sourceRequests.remove(src);
                        if (null != requests) {
                            for (UUID uuid : requests) {
                                pendingSources.remove(uuid);
                                mgr.cancel(uuid);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onError(UUID requestId) {
        }

        @Override
        public void onComplete(UUID requestId) {
        }

        @Override
        public void onCancelled(UUID requestId) {
        }
    }

    /**
     * Builds one NORMAL-priority probe task for a single category of the source, with a timeout
     * value of 1.
     */
    private SourceScanTask buildScanTask(MediaDevice source, MediaTypes.MediaCategory category) {
        SourceScanTask scanSubmission = new SourceScanTask();
        scanSubmission.setPriority(CommandScheduler.NORMAL);
        scanSubmission.setTimeout(1);
        scanSubmission.setState(category);
        scanSubmission.setSource(source);

        return scanSubmission;
    }

    /**
     * Returns the local or network singleton, creating it on first use under the class lock; both
     * instances share that lock but are otherwise independent.
     */
    public static DeviceManager getInstance(boolean isLocal) {
        if (isLocal) {
            if (null == DeviceManager.localInstance) {
                synchronized (DeviceManager.class) {
                    if (null == DeviceManager.localInstance) {
                        DeviceManager.localInstance = new DeviceManager(isLocal);
                    }
                }
            }

            return DeviceManager.localInstance;
        }

        if (null == DeviceManager.dlnaInstance) {
            synchronized (DeviceManager.class) {
                if (null == DeviceManager.dlnaInstance) {
                    DeviceManager.dlnaInstance = new DeviceManager(isLocal);
                }
            }
        }

        return DeviceManager.dlnaInstance;
    }

    /**
     * Queues the database insert, which runs notifier when it calls back, then immediately starts
     * the category probes without waiting for the insert.
     */
    private void loadSource(MediaDevice source, Runnable notifier) {
        MediaDatabase sources = MediaDatabase.getInstance(MainActivity.getAppContext());
        sources.insertSource(source, new RunnableCallback(this, notifier), CommandScheduler.NORMAL);

        registerSourceTypes(source);
    }

    /**
     * Only a DlnaServer whose title is a key in the preference snapshot is migrated. Its
     * management flag and its category flags, keyed by title plus the localized music, videos or
     * photos string, are removed and committed, then applied to the server, with missing category
     * flags defaulting to enabled. A true result makes onSourceAdded skip the database activity
     * check; a failed commit leaves the keys in place and returns false.
     */
    private boolean migrateOldPrefs(final MemorySource mediaDevice, final MediaDevice device, final SourceState state) {
        boolean migrated = false;

        // Moves the old per-server preference values into the server itself and
        // drops them from the shared preferences.
        if (mediaDevice instanceof DlnaServer && null != this.prefs &&
                null != this.prefsEditor && null != this.prefsSnapshot) {
            DlnaServer dlnaServer = (DlnaServer) mediaDevice;
            String udnString = mediaDevice.getTitle();
            if (this.prefsSnapshot.containsKey(udnString)) {
                String detailsString = mediaDevice.getTitle() + MainActivity.getAppContext().getString(R.string.music);
                String videoString = mediaDevice.getTitle() + MainActivity.getAppContext().getString(R.string.videos);
                String photoString = mediaDevice.getTitle() + MainActivity.getAppContext().getString(R.string.photos);
                Boolean hasManagement = (Boolean)this.prefsSnapshot.get(udnString);
                prefsEditor.remove(udnString);

                Boolean hasDetails = null;
                if (this.prefsSnapshot.containsKey(detailsString)) {
                    hasDetails = (Boolean) this.prefsSnapshot.get(detailsString);
                    prefsEditor.remove(detailsString);
                }

                Boolean hasVideo = null;
                if (this.prefsSnapshot.containsKey(videoString)) {
                    hasVideo = (Boolean) this.prefsSnapshot.get(videoString);
                    prefsEditor.remove(videoString);
                }

                Boolean hasPhoto = null;
                if (this.prefsSnapshot.containsKey(photoString)) {
                    hasPhoto = (Boolean) this.prefsSnapshot.get(photoString);
                    prefsEditor.remove(photoString);
                }

                // The server is changed only after the removals are committed, so each stored
                // value is applied at most once.
                if (prefsEditor.commit()) {
                    try {
                        dlnaServer.applyEnabled(null != hasManagement ? hasManagement : false);
                        dlnaServer.setAudioEnabled(null != hasDetails ? hasDetails : true);
                        dlnaServer.setVideoEnabled(null != hasVideo ? hasVideo : true);
                        dlnaServer.setPhotoEnabled(null != hasPhoto ? hasPhoto : true);
                        migrated = true;

                        // A managed server is rescanned first; addSource then registers it and
                        // notifies listeners through the database insert.
                        if (hasManagement) {
                            ScanManager.getInstance(MainActivity.getAppContext()).rescanDevice(device);
                        }

                        addSource(mediaDevice, device, state);
                        migrated = true;
                    } catch (Exception ex) {
                        Logger.logError("Error in assimilateOldDLNASourcesPrefs", ex);
                    }
                }
            }
        }

        return migrated;
    }

    /**
     * A null state gets a fresh SourceState because ConcurrentHashMap rejects null values. A
     * DlnaServer is marked visible in lists, and the entry is replaced so the device counts as
     * registered before loadSource starts the insert and probes.
     */
    final void addSource(final MemorySource mediaDevice, final MediaDevice device, SourceState state) {
        if (null == state) {
            state = new SourceState();
        }

        if (device instanceof DlnaServer) {
            ((DlnaServer)device).setShowInList(true);
        }
        if (this.sourceStates.containsKey(device)) this.sourceStates.remove(device);
        this.sourceStates.put(device, state);

        // Asynchronous call made for the DB to clear the source cache
        // Runnable will get executed, once completed, with all the subtypes query/updated
        loadSource(device, new SourceAddedNotifier(this, device));
    }

    /**
     * Non-DLNA sources are not probed. All three ids are recorded in pendingSources and
     * sourceRequests before any submit, so a result that arrives at once still finds its source.
     */
    private void registerSourceTypes(MediaDevice source) {
        QueryManager mgr = QueryManager.getInstance(MainActivity.getAppContext());

        if (source instanceof DlnaServer) {
            // One query per media category; the first answer confirms the server
            // and cancels the others.
            SourceScanTask songScan = buildScanTask(source,
                    MediaTypes.MediaCategory.MUSIC_SONG);
            MediaScanListener songListener = new MediaScanListener();
            UUID songQueryId = UUID.randomUUID();
            pendingSources.put(songQueryId, source);

            SourceScanTask videoScan = buildScanTask(source,
                    MediaTypes.MediaCategory.VIDEO_VIDEO);
            MediaScanListener videoListener = new MediaScanListener();
            UUID videoQueryId = UUID.randomUUID();
            pendingSources.put(videoQueryId, source);

            SourceScanTask photoScan = buildScanTask(source,
                    MediaTypes.MediaCategory.PHOTO_PHOTO);
            MediaScanListener photoListener = new MediaScanListener();
            UUID photoQueryId = UUID.randomUUID();
            pendingSources.put(photoQueryId, source);
            UUID[] requestIds =
                    { songQueryId, videoQueryId, photoQueryId };
            sourceRequests.put(source, requestIds);

            mgr.submit(songScan, songListener, songQueryId);
            mgr.submit(videoScan, videoListener, videoQueryId);
            mgr.submit(photoScan, photoListener, photoQueryId);
        }
    }

    /**
     * For a DlnaServer, asks the database for the last complete audio, video and photo scan, each
     * with its own callback; other source types are ignored. This runs for stored sources at
     * startup and for sources that go away.
     */
    final void queryMediaTypes(MediaDevice source) {
        if (source instanceof DlnaServer) {
            MediaDatabase sources = MediaDatabase.getInstance(AviaTheApp.getInstance().getApplicationContext());
            sources.getLastCompleteScan(source, MediaTypes.MediaKind.AUDIO, new AddSourceCallback(this, source), CommandScheduler.BACKGROUND);
            sources.getLastCompleteScan(source, MediaTypes.MediaKind.VIDEO, new AddSourceRetryCallback(this, source), CommandScheduler.BACKGROUND);
            sources.getLastCompleteScan(source, MediaTypes.MediaKind.PHOTO, new AddSourceFallbackCallback(this, source), CommandScheduler.BACKGROUND);
        }
    }

    /**
     * Reads the legacy JSON array of enabled UDNs and removes the key. Only if that commit
     * succeeds is each UDN hashed with HexDigest.sha1Hex and marked enabled in the database by
     * that id. An unparsable or non-string value is logged and leaves the array null, so nothing
     * is enabled.
     */
    private void loadEnabledUdns() {
        JSONArray enabledArray = null;

        // Convert Legacy preferences into flags in the database
        try {
            enabledArray = new JSONArray(prefs.getString("EnabledDLNAUDNs", ""));
        } catch (JSONException jex) {
            Logger.logError("Exception Reading preferences" + jex);
        } catch (ClassCastException cce) {
            Logger.logError("Exception Reading preferences" + cce);
        }

        prefsEditor.remove("EnabledDLNAUDNs");

        if (prefsEditor.commit()) {
            if (null != enabledArray) {
                for (int i = 0; i < enabledArray.length(); i++) {
                    try {
                        try {
                            MediaDatabase database = MediaDatabase.getInstance(AviaTheApp.getInstance());
                            String shaString = HexDigest.sha1Hex(enabledArray.getString(i));
                            database.setSourceEnabledById(shaString, true, null, CommandScheduler.NORMAL);
                        } catch (UnsupportedEncodingException uee) {
                            Logger.logError("Unable to hash UDN" + enabledArray.getString(i));
                        } catch (NoSuchAlgorithmException nsae) {
                            Logger.logError("Unable to hash UDN" + enabledArray.getString(i));
                        }
                    } catch (JSONException e) {
                        Logger.logError("Exception adding item to Set" + e);
                    }
                }

            }
        }
    }

    /**
     * Casts to MemorySource, so any non-null source passed here must be one; null counts as
     * inactive.
     */
    final boolean isActive(MediaDevice source) {
        if (null != source) {
            MemorySource server = (MemorySource) source;
            return server.isEnabled2();
        }

        return false;
    }

    public AndroidUpnpService getUpnpService() {
        UpnpDeviceManager dlnaService = UpnpDeviceManager.getInstance();
        return (dlnaService.getUpnpService());
    }

    /**
     * Looks up a remote UPnP device by UDN through the DLNA registrar that ProvidersInitCallback
     * installs.
     */
    public Device getDevice(String udn) {
        UpnpDeviceManager dlnaProvider = (UpnpDeviceManager)providers.get(MediaConstants.SourceType.DLNA);
        return (dlnaProvider.getRemoteDevice(udn));
    }

    /**
     * Records the renderer and forwards it to the single registered renderer listener, if there is
     * one.
     */
    @Override
    public void onRendererAdded(Identifiable device) {
        this.devices.add(device);
        if (null != deviceListener) {
            deviceListener.onRendererAdded(device);
        }
    }

    /**
     * Local database and USB sources are enabled and registered at once, and a local database
     * source is also rescanned. Every other source first gets a chance at legacy preference
     * migration. If that does not apply, the database decides whether the source is active and
     * SourceCheckCallback continues from there.
     */
    @Override
    public void onSourceAdded(MediaDevice source) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.logDebug("New source added: " + source.getDisplayName());
        }

        // Any earlier state is carried into migration or the database check; for local and USB
        // sources it is replaced by a fresh one.
        SourceState state = sourceStates.get(source);
        MediaDatabase registry = MediaDatabase.getInstance(MainActivity.getAppContext());
        MemorySource mediaSource = (MemorySource)source;
        if (mediaSource instanceof LocalDatabaseSource || mediaSource instanceof UsbStorageSource) {
            mediaSource.setEnabled(true);
            addSource(mediaSource, source, null);

            if (mediaSource instanceof LocalDatabaseSource) {
                ScanManager scanner = ScanManager.getInstance(MainActivity.getAppContext());
                scanner.rescanDevice(source);
            }
        } else {
            // Any migration of the management checkbox into the database should be completed
            // by this instance
            boolean migrated = migrateOldPrefs(mediaSource, source, state);

            if (!migrated) {
                registry.isSourceActive(source, new SourceCheckCallback(this,
                        mediaSource,
                        registry,
                        source,
                        state), CommandScheduler.NORMAL);
            }
        }
    }
    
    /**
     * Hands the category update straight to the database with no completion callback.
     */
    public void scanSource(MediaDevice source, MediaConstants.MediaType type, boolean forceScan) {
        MediaDatabase registry = MediaDatabase.getInstance(MainActivity.getAppContext());
        registry.updateDeviceCategory(source, type, forceScan, null, CommandScheduler.NORMAL);
    }

    @Override
    public void onSourceFileAdded(MediaDevice source,
            String fileName,
            int media)
    {
    }

    /**
     * Persists the enabled flag in the database only; no listener is told here.
     */
    public void setSourceEnabled(MediaDevice source, boolean isEnabled) {
        MediaDatabase registry = MediaDatabase.getInstance(AviaTheApp.getInstance());
        registry.setSourceEnabled(source, isEnabled, null, CommandScheduler.NORMAL);
    }

    /**
     * Register a device listener that will be called when the state of a device is changed
     * @param deviceListener A upnp device listener
     */
    public void setDeviceListener(RendererListener deviceListener) {
        this.deviceListener = deviceListener;
        if (null != this.deviceListener) {
            // A non-null listener is replayed every renderer already known, iterating a snapshot
            // so concurrent additions and removals do not disturb the loop.
            Iterator<Identifiable> iter = getDevices().iterator();

            while (iter.hasNext()) {
                Identifiable device = iter.next();
                this.deviceListener.onRendererAdded(device);
            }
        }
    }
    
    public void removeListener(SourceListener listener) {
        if (null != listener) {
            this.listeners.remove(listener);
        }
    }
    
    /**
     * With includeExisting set, a new listener immediately receives onSourceAdded for each source
     * that has a state entry, so a late subscriber catches up. A listener that is already present
     * is not replayed.
     */
    public void addListener(SourceListener listener, boolean includeExisting) {
        if (null != listener && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
            
            if (includeExisting) {
                Iterator<MediaDevice> iter = this.sourceStates.keySet().iterator();
                while (iter.hasNext()) {
                    MediaDevice source = iter.next();
                    
                    if (isSourceRegistered(source)) {
                        listener.onSourceAdded(source);
                    }
                }
            }
        }
    }

    /**
     * Returns the first renderer whose hashed identifier appears anywhere inside controllerName,
     * or null when none matches.
     */
    public MediaRenderer findRenderer(String controllerName) {
        Iterator<Identifiable> ids = getDevices().iterator();

        while(ids.hasNext())
        {
            Identifiable cur = ids.next();
            String id = null;

            try {
                id = cur.getHashedIdentifier();
            } catch (NoSuchAlgorithmException ex) {
                // No-op
            } catch (UnsupportedEncodingException ex) {
                // No-op
            }

            if (controllerName.contains(id)) {
                return (MediaRenderer)cur;
            }
        }

        return null;
    }
    
    /**
     * Collects every source that has a state entry; the enabled flag is not consulted here.
     */
    public Vector<MediaDevice> getEnabledSources() {
        Vector<MediaDevice> fsources = new Vector<MediaDevice>();
        Iterator<MediaDevice> iter = this.sourceStates.keySet().iterator();
        while (iter.hasNext()) {
            MediaDevice source = iter.next();
            
            if (isSourceRegistered(source)) {
                fsources.add(source);
            }
        }
        
        return (fsources);
    }

    @Override
    public void onRendererRemoved(Identifiable device) {
        this.devices.remove(device);
        if (null != deviceListener) {
            deviceListener.onRendererRemoved(device);
        }
    }

    /**
     * Hides a DlnaServer from lists and unregisters the source by dropping its state. It then asks
     * the database to update its online status with ListenerNotifyCallback and rechecks its scan
     * history through queryMediaTypes.
     */
    @Override
    public void onSourceRemoved(MediaDevice source) {
        Logger.logDebug("New Source Removed " + source.getDisplayName());

        SourceState state = this.sourceStates.get(source);
        boolean isActive = isActive(source);
        if (source instanceof DlnaServer) {
            DlnaServer server = (DlnaServer) source;
            server.setShowInList(false);
        }
        this.sourceStates.remove(source);

        MediaDatabase registry = MediaDatabase.getInstance(MainActivity.getAppContext());
        registry.updateSourceOnline(source, new ListenerNotifyCallback(this, source), CommandScheduler.NORMAL);
        this.queryMediaTypes(source);
    }

    /**
     * Shallow copy, so callers iterate their own vector while renderers are added or removed.
     */
    public Vector<Identifiable> getDevices() {
        return (Vector<Identifiable>) devices.clone();
    }

    @Override
    public void onRendererChanged(Identifiable device) {
        if (null != deviceListener) {
            deviceListener.onRendererChanged(device);
        }
    }

    /**
     * Re-inserts the source in the database and, once that calls back, sends onSourceChanged to
     * every listener; the category probes also start again.
     */
    @Override
    public void onSourceChanged(MediaDevice source) {
        loadSource(source, new SourceOfflineNotifier(this, source));
    }

    public void refresh() {
        UpnpDeviceManager dlnaProvider = (UpnpDeviceManager)providers.get(MediaConstants.SourceType.DLNA);

        if (null != dlnaProvider) {
            dlnaProvider.refresh();
        }
    }

    public boolean isSourceRegistered(MediaDevice source) {
        return this.sourceStates.get(source) != null;
    }

    public void resetSearch() {
        this.searchStarted = false;
    }

    /**
     * Until ProvidersInitCallback has installed the DLNA provider, this does nothing and leaves
     * searchStarted false, so a later call can still start the search.
     */
    public void startSearch() {
        if (!this.searchStarted) {
            UpnpDeviceManager dlnaProvider = (UpnpDeviceManager) providers.get(MediaConstants.SourceType.DLNA);
            if (null != dlnaProvider) {
                dlnaProvider.initialSearch();
                this.searchStarted |= true;
            }
        }
    }

    /**
     * Empty marker; only its presence in sourceStates matters.
     */
    class SourceState {
    };
}
