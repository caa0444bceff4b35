package com.selteza.android.rmms.scan;

import android.content.Context;

import com.selteza.android.rmms.database.MediaDatabase;
import com.selteza.android.rmms.device.DeviceManager;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.rmms.query.QueryListener;
import com.selteza.android.rmms.query.QueryManager;
import com.selteza.android.rmms.request.IdleTask;
import com.selteza.android.rmms.type.CommandScheduler;
import com.selteza.android.rmms.type.MediaTypes;
import com.selteza.android.structure.DlnaServer;
import com.selteza.android.structure.DropboxSource;
import com.selteza.android.structure.FacebookSource;
import com.selteza.android.structure.LocalDatabaseSource;
import com.selteza.android.structure.MemorySource;
import com.selteza.android.structure.PicasaSource;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton keeping one DeviceScan per device. Devices are map keys, so lookups follow the
 * device's equals and hashCode.
 */
public class ScanManager {
    
    // For the singleton pattern
    private static volatile ScanManager instance = null;
    
    public interface ScanDoneListener {
        /**
         * Notifies that the state or progress of a device scan has changed.
         */
        public void onAllDone();        
    }
    
    public interface DeviceListener {
        public void onDeviceChanged(MediaDevice source);
    }

    private ScanDoneListener completionListener;
    private DeviceListener deviceListener;
    private QueryManager queryManager = null;
    private MediaDatabase mediaIndexer = null;
    private Map<MediaDevice, DeviceScan> scanners = new ConcurrentHashMap<MediaDevice, DeviceScan>();

    /**
     * Non-null while an idle task from startFullScan is outstanding. ScanListener sets it back to
     * null when that job ends.
     */
    UUID currentUuid = null;
    private LocalDatabaseSource defaultOptions = new LocalDatabaseSource();

    QueryListener queryListener = new ScanListener(this);
    
    private ScanManager(Context context) {
        // Creating the QueryManager here binds the query processor service on first use.
        queryManager = QueryManager.getInstance(context);
        mediaIndexer = MediaDatabase.getInstance(context);
    }

    /**
     * Singleton pattern
     * 
     * @param context is the application context
     * @return an instance of the ScanManager
     */
    public static ScanManager getInstance(Context context) {
        // The application context is kept so the singleton holds no Activity.
        if (instance == null) {
            // To make thread safe
            synchronized (ScanManager.class) {
                // check again as multiple threads
                // can reach above step
                if (instance == null) instance = new ScanManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Jobs call this on start, on every received batch and on completion, so it also reports
     * progress. It does nothing when no listener is set.
     */
    public void notifyDone() {
        if (completionListener != null) {
            completionListener.onAllDone();
        }
    }
    
    /**
     * Sets the device listener.
     * @param listener set the DeviceListener
     */
    public void setDeviceListener(DeviceListener listener) {
        deviceListener = listener;
    }

    /**
     * Sets the completion listener. 
     * @param listener set the ScanDoneListener
     */
    public void setCompletionListener(ScanDoneListener listener) {
        completionListener = listener;
    }

    /**
     * Starts a full scan of a device. If a scan is running it is cancelled
     * and a full scan follows the cancel.
     * @param device identifies the device
     */
    public void scanDevice(MediaDevice device) {
        if (device != null) {
            // A new DeviceScan replaces the old one when the device is unknown, or available with
            // no scan running. A running scan is kept, so the check below finds it and cancels it
            // before the full scan follows.
            if (!scanners.containsKey(device) || (device.isAvailable() && !isScanStarted(device))) {
                DeviceScan scan = device.createRenderer(this, mediaIndexer, queryManager);
                scanners.put(device, scan);
            }
            if (!isScanStarted(device)) {
                DeviceScan scan = scanners.get(device);
                if (scan != null) scan.startScan();
            } else {
                DeviceScan scan = scanners.get(device);
                // false keeps the device's data. RESCAN_FULL makes the last cancelled job call
                // startScan().
                if (scan != null) scan.cancel(false, DeviceScan.RescanMode.RESCAN_FULL);
            }
        }
    }

    /**
     * No running check is made. startKind is called even while other jobs of the device are
     * active.
     */
    public void startScan(MediaDevice device, MediaTypes.MediaKind kind) {
        if (device != null) {
            if (scanners.containsKey(device)) {
                DeviceScan scan = scanners.get(device);
                if (scan != null) scan.startKind(kind);
            } else {
                DeviceScan scan = device.createRenderer(this, mediaIndexer, queryManager);
                scan.startKind(kind);
                scanners.put(device, scan);
            }
        }
    }

    public void cancelScan(MediaDevice device, boolean doScanAfterCancel) {
        if (device != null) {
            if (scanners.containsKey(device)) {
                DeviceScan scan = scanners.get(device);
                // With DO_NOT_RESCAN no scan follows the cancel. doScanAfterCancel only decides
                // whether the device's data is deleted once the last job is cancelled.
                if (scan != null) scan.cancel(doScanAfterCancel, DeviceScan.RescanMode.DO_NOT_RESCAN);
            }
        }
    }

    /**
     * Only one idle task runs at a time. Further calls are ignored until ScanListener clears
     * currentUuid.
     */
    public void startFullScan() {
        if (currentUuid == null) {
            IdleTask request = new IdleTask();
            // The UUID is stored before submitting so the listener callbacks can match it.
            currentUuid = UUID.randomUUID();
            queryManager.submit(request, queryListener, currentUuid);
        }
    }
    
    /**
     * Removes a device: stops its scan, deletes its scan data and disables
     * the source.
     * @param device identifies the device
     */
    public void removeDevice(MediaDevice device) {
        if (device != null) {
            // an unfinished scan is cancelled and its data deleted once the cancel completes
            if (!isScanComplete(device)) {
                cancelScan(device, true);
            } else {
                // The scan is finished, so the data is deleted right away instead of after a
                // cancel.
                cancelJobs(device);
            }
            // Non-searchable DLNA servers are also removed from DeviceManager. Searchable ones
            // stay listed but disabled. Picasa, Facebook and Dropbox sources must be MemorySource
            // subclasses for the cast below.
            if (device instanceof DlnaServer) {
                if (!((DlnaServer)device).supportsSearch()) {
                    DeviceManager.getInstance(false).onSourceRemoved(device);
                }
                ((DlnaServer)device).setEnabled(false);
                mediaIndexer.setSourceEnabled(device, false, null, CommandScheduler.UI);
            } else if (device instanceof PicasaSource
                    || device instanceof FacebookSource
                    || device instanceof DropboxSource) {
                ((MemorySource)device).setEnabled(false);
                mediaIndexer.setSourceEnabled(device, false, null, CommandScheduler.UI);
            }
            // Called for any non-null device, even one that matched neither branch.
            notifyDone();
        }
    }

    /**
     * Determines if the scan of the media kind has been started for the source
     * @param mediaKind the media item of interest
     * @return true if the kind of scan has been started false otherwise
     */
    public boolean isKindStarted(MediaDevice device, MediaTypes.MediaKind mediaKind) {
        boolean isCompleted = false;
        if (device != null) {
            if (scanners.containsKey(device)) {
                DeviceScan scan = scanners.get(device);
                if (scan != null) isCompleted = scan.isKindStarted(mediaKind);
            }
        }
        return isCompleted;
    }

    /**
     * Scans the default local source.
     */
    public void startDefaultScan() {
        // The same defaultOptions instance is used every time, so repeated calls reach the same
        // map entry and cancel or restart that scan.
        scanDevice(defaultOptions);
    }

    /**
     * Rescans a device. If a scan is running it is cancelled and the rescan
     * follows the cancel.
     * @param device identifies the device
     */
    public void rescanDevice(MediaDevice device) {
        if (device != null) {
            // Unlike scanDevice, an existing DeviceScan is kept, so a running scan is found and
            // cancelled.
            if (!scanners.containsKey(device)) {
                DeviceScan scan = device.createRenderer(this, mediaIndexer, queryManager);
                scanners.put(device, scan);
            }
            if (!isScanStarted(device)) {
                DeviceScan scan = scanners.get(device);
                if (scan != null) scan.startRescan();
            } else {
                DeviceScan scan = scanners.get(device);
                // The rescan waits for the cancel. RESCAN_IF_NOT_INDEXED makes the last cancelled
                // job call startRescan().
                if (scan != null) scan.cancel(false, DeviceScan.RescanMode.RESCAN_IF_NOT_INDEXED);
            }
        }

    }

    /**
     * Determines if the scan of the media kind has been completed for the source
     * @param mediaKind the media item of interest
     * @return true if scan completed false otherwise
     */
    public boolean isKindScanned(MediaDevice device, MediaTypes.MediaKind mediaKind) {
        boolean isCompleted = false;
        if (device != null) {
            if (scanners.containsKey(device)) {
                DeviceScan scan = scanners.get(device);
                if (scan != null) isCompleted = scan.isKindScanned(mediaKind);
            }
        }
        return isCompleted;
    }

    /**
     * Scans a new hidden local database source.
     */
    public void rescanAll() {
        // The hidden flag is set before scanDevice, so the renderer is created for a hidden
        // source.
        LocalDatabaseSource hidden = new LocalDatabaseSource();
        hidden.setHidden(true);
        scanDevice(hidden);
    }

    /**
     * Cancels the scan of the device without deleting its data.
     */
    public void stopScan(MediaDevice device) {
        cancelScan(device, false);
    }

    /**
     * Deletes the scanned data of the device.
     */
    public void cancelJobs(MediaDevice device) {
        if (device != null) {
            if (scanners.containsKey(device)) {
                DeviceScan scan = scanners.get(device);
                // This deletes the device's data from the database. It cancels no queued query.
                if (scan != null) scan.cancelJobs();
            }
        }
    }

    /**
     * Each call creates the device's DeviceScan if it is missing, then queries that kind.
     */
    public void scanAllKinds(MediaDevice device) {
        startScan(device, MediaTypes.MediaKind.AUDIO);
        startScan(device, MediaTypes.MediaKind.VIDEO);
        startScan(device, MediaTypes.MediaKind.PHOTO);
    }

    /**
     * Determines if all jobs for the source are completed or cancelled.
     * @param device the MediaDevice to check for completion
     * @return true if no job is still pending or running, false otherwise
     */
    public boolean isScanComplete(MediaDevice device) {
        boolean isCompleted = false;
        if (device != null) {
            if (scanners.containsKey(device)) {
                DeviceScan scan = scanners.get(device);
                // An unknown device gives false. removeDevice then calls cancelScan, which does
                // nothing for it.
                if (scan != null) isCompleted = scan.isFinished();
            }
        }
        return isCompleted;
    }

    /**
     * Determines if a scan is running for the source.
     * @param device the MediaDevice to check for started
     * @return true if the scan is running false otherwise
     */
    public boolean isScanStarted(MediaDevice device) {
        boolean isStarted = false;
        if (device != null) {
            if (scanners.containsKey(device)) {
                DeviceScan scan = scanners.get(device);
                if (scan != null) isStarted = scan.isRunning();
            }
        }
        return isStarted;
    }

    /**
     * Gets the summed progress percentage of the jobs for the source.
     * @param device is the MediaSource to check
     * @return the progress of the scan
     */
    public int getProgress(MediaDevice device) {
        int complete = 0;
        if (device != null) {
            if (scanners.containsKey(device)) {
                DeviceScan scan = scanners.get(device);
                if (scan != null) {
                    // Progress is read against getJobCount. Example: audio 50 of 200 and video 30
                    // of 60 give 25 + 50 = 75 out of 200.
                    complete = scan.getProgress();
                }
            }
        }
        return complete;
    }

    /**
     * Gets the maximum progress value for the source, 100 for each job.
     * 
     * @param device the MediaSource to check job status
     * @return the maximum progress value
     */
    public int getJobCount(MediaDevice device) {
        int jobs = 0;
        if (device != null) {
            if (scanners.containsKey(device)) {
                DeviceScan scan = scanners.get(device);
                if (scan != null) {
                    jobs = scan.getJobCount();
                }
            }
        }
        return jobs;
    }

    /**
     * Called when a completed scan of an unavailable device found no items.
     */
    public void notifyDeviceListener(MediaDevice device) {
        if (deviceListener != null) deviceListener.onDeviceChanged(device);
    }
}
