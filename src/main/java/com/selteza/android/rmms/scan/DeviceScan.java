package com.selteza.android.rmms.scan;

import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.database.MediaDatabase;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.rmms.query.QueryListener;
import com.selteza.android.rmms.query.QueryManager;
import com.selteza.android.rmms.type.CommandScheduler;
import com.selteza.android.rmms.type.MediaTypes;
import com.selteza.android.structure.MediaItem;
import com.selteza.android.structure.MediaObject;

import java.util.List;
import java.util.UUID;

/**
 * Scan state of one device: up to three query jobs for audio, video and photo. The scan also has
 * its own status, separate from the jobs' statuses.
 */
public class DeviceScan {
    
    public enum ScanState {
        NOT_STARTED,
        STARTED,
        COMPLETED,
        CANCELLED,
    }
    
    public enum RescanMode {
        DO_NOT_RESCAN,
        RESCAN_FULL,
        RESCAN_IF_NOT_INDEXED,
    }
    
    /**
     * Query listener for one media kind. Its UUID is used both to submit the job and to cancel it.
     */
    public class ScanJob implements QueryListener {
        MediaDevice device = null; // the device we're scanning        
        /**
         * Position passed to the database with every batch of received items.
         */
        long offset;
        MediaTypes.MediaKind mediaKind; // the kind we're scanning (audio, video, photo)     
        ScanState status;
        UUID jobUuid;
        int count;
        int total;
        boolean rescanOnCancel;
        
        public ScanJob(MediaDevice device, long offset, MediaTypes.MediaKind kind) {
            this.device = device;
            this.offset = offset;
            this.jobUuid = UUID.randomUUID();
            this.mediaKind = kind;
            this.status = ScanState.NOT_STARTED;
            this.rescanOnCancel = false;
        }
        
        @Override
        public void onStart(UUID jobId) {
            Logger.logDebug("onStart " + jobId);
            if (!jobUuid.equals(jobId))
                Logger.logError("Error: Job started with different uuid than expected.");
            // Adopts the UUID the service reports, so later cancels use it.
            jobUuid = jobId;
            status = ScanState.STARTED;
            scanManager.notifyDone();
        }

        @Override
        public void onReceive(UUID jobId, List<MediaObject> mediaFolds, int count, int total) {
            Logger.logUuid("uuid", jobId);
            if (mediaFolds != null) {
                // Every received object must be a MediaItem, or storing it into this array throws.
                MediaItem[] items = mediaFolds.toArray(new MediaItem[0]);
                mediaIndexer.addItemsToSource(items, device, offset, null, CommandScheduler.BACKGROUND);
                // hasResults is shared by all jobs of the scan, so items from any one job set it.
                if (mediaFolds.size() > 0) hasResults = true;
            }
            // These latest values feed getProgress.
            this.count = count;
            this.total = total;
            // notify the listener so the progress can be shown
            scanManager.notifyDone();
        }
        
        @Override
        public void onError(UUID jobId) {
            Logger.logDebug("onError " + jobId);
        }

        @Override
        public void onComplete(UUID jobId) {
            Logger.logDebug("onComplete " + jobId);
            // Must be set before isCompleted(), or this job would still count as unfinished.
            status = ScanState.COMPLETED;
            // update the item counts of the scanned kind, or of all kinds if none is set
            if (!device.isAvailable()) {
                if (mediaKind != null) {
                    mediaIndexer.setLastCompleteScan(device, mediaKind, offset, null, CommandScheduler.BACKGROUND);
                    mediaIndexer.deleteScannedMedia(device, mediaKind, offset, null, CommandScheduler.BACKGROUND);
                }
                else {
                    mediaIndexer.setLastCompleteScan(device, MediaTypes.MediaKind.AUDIO, offset, null, CommandScheduler.BACKGROUND);
                    mediaIndexer.setLastCompleteScan(device, MediaTypes.MediaKind.VIDEO, offset, null, CommandScheduler.BACKGROUND);
                    mediaIndexer.setLastCompleteScan(device, MediaTypes.MediaKind.PHOTO, offset, null, CommandScheduler.BACKGROUND);
                    mediaIndexer.deleteScannedMedia(device, MediaTypes.MediaKind.AUDIO, offset, null, CommandScheduler.BACKGROUND);
                    mediaIndexer.deleteScannedMedia(device, MediaTypes.MediaKind.VIDEO, offset, null, CommandScheduler.BACKGROUND);
                    mediaIndexer.deleteScannedMedia(device, MediaTypes.MediaKind.PHOTO, offset, null, CommandScheduler.BACKGROUND);
                }
            }
            // True only when every existing job is COMPLETED. One cancelled job keeps this false.
            if (isCompleted() ) {
                // tell the device listener when the scan found no items
                if (!hasResults && !device.isAvailable()) {
                    scanManager.notifyDeviceListener(device);
                }
                DeviceScan.this.status = ScanState.COMPLETED;
                // reset() clears the jobs. Afterwards getJobCount is 0, and isFinished and
                // isCompleted are true.
                reset();
                if (!device.isAvailable()) {
                    // Goes back through ScanManager.startScan, which calls startKind on this scan
                    // to read each kind's stored offset and id; the scan stays COMPLETED.
                    scanManager.scanAllKinds(device);
                }
                // Submits an idle task only if none is outstanding.
                scanManager.startFullScan();
            }
            scanManager.notifyDone();
        }

        @Override
        public void onCancelled(UUID jobId) {
            Logger.logDebug("onCanceled " + jobId);
            // Must be set before isFinished(), or this job would still count as pending.
            status = ScanState.CANCELLED;
            scanManager.notifyDone();
            // Only the last job to stop runs the cleanup below. The others only notify.
            if (isFinished()) {
                // delete the device's data if requested, then rescan according to the rescan mode
                if (rescanOnCancel) {
                    // deleteSource reports to FinishCallback. The rescan below is started without
                    // waiting for that call.
                    cancelJobs();
                }
                DeviceScan.this.status = ScanState.CANCELLED;
                reset();
                // The mode is reset before the switch, so a later cancel must set it again.
                // DO_NOT_RESCAN matches no case.
                RescanMode currentMode = rescanMode;
                rescanMode = RescanMode.DO_NOT_RESCAN;
                switch (currentMode) {
                case RESCAN_IF_NOT_INDEXED:
                    startRescan();
                    break;
                case RESCAN_FULL:
                    startScan();
                    break;                    
                }
            }
        }        
    }
    
    MediaDevice device = null;
    ScanJob audioJob = null;
    ScanJob videoJob = null;
    ScanJob photoJob = null;
    
    /**
     * -1 means not yet. isKindScanned and isKindStarted test for >= 0.
     */
    long audioId = -1;
    long videoId = -1;
    long photoId = -1;
    long audioOffset = -1;
    long videoOffset = -1;
    long photoOffset = -1;
    
    /**
     * isRunning reads only this field, not the job statuses.
     */
    ScanState status = ScanState.NOT_STARTED;
    protected RescanMode rescanMode = RescanMode.DO_NOT_RESCAN;
    
    protected MediaDatabase mediaIndexer = null;
    QueryManager queryManager = null;
    ScanManager scanManager = null;
    
    boolean hasResults = false;
    
    public DeviceScan(MediaDevice device, ScanManager scanManager, MediaDatabase mediaIndexer, QueryManager queryManager) {
        this.device = device;
        this.mediaIndexer = mediaIndexer;
        this.queryManager = queryManager;
        this.scanManager = scanManager;
    }
    
    
    /**
    * Starts a full scan of each media kind the device supports.
    */
    public void startScan() {
        // Set before any job exists, since jobs are created in the database callbacks.
        status = ScanState.STARTED;
        // Each kind is gated by its own condition. When none holds, no job starts, yet the status
        // stays STARTED.
        if (device.canBrowse()) {
            mediaIndexer.getLatestScanNumber(
                    device,
                    MediaTypes.MediaKind.AUDIO,
                    new ResumeCallback(this),
                    CommandScheduler.UI);
        }
        if (device.isOnline()) {
            mediaIndexer.getLatestScanNumber(
                    device,
                    MediaTypes.MediaKind.VIDEO,
                    new VideoStartCallback(this),
                    CommandScheduler.UI);
        }
        if (device.isEnabled()) {
            mediaIndexer.getLatestScanNumber(
                    device,
                    MediaTypes.MediaKind.PHOTO,
                    new PhotoStartCallback(this),
                    CommandScheduler.UI);
        }
    }
    
    /**
    * Starts a scan of a single media kind.
    */
    public void startKind(MediaTypes.MediaKind kind) {
        mediaIndexer.getLatestScanNumber(
                device,
                kind,
                new TotalSizeCallback(this, kind),
                CommandScheduler.UI);
        // Two database calls for one kind, each with its own callback.
        mediaIndexer.getLastCompleteScan(
                device,
                kind,
                new ProgressCallback(this, kind),
                CommandScheduler.UI);
    }
    
    /**
    * Starts a rescan of each media kind the device supports.
    */
    public void startRescan() {
        status = ScanState.STARTED;
        if (device.canBrowse()) {
            mediaIndexer.getLastCompleteScan(
                    device,
                    MediaTypes.MediaKind.AUDIO,
                    new AudioCountCallback(this),
                    CommandScheduler.UI);
        }
        if (device.isOnline()) {
            mediaIndexer.getLastCompleteScan(
                    device,
                    MediaTypes.MediaKind.VIDEO,
                    new VideoCountCallback(this),
                    CommandScheduler.UI);
        }
        if (device.isEnabled()) {
            mediaIndexer.getLastCompleteScan(
                    device,
                    MediaTypes.MediaKind.PHOTO,
                    new PhotoCountCallback(this),
                    CommandScheduler.UI);
        }
    }
    
    /**
    * Cancels all jobs of this device scan. If doScanAfterCancel is true the
    * device's data is deleted once all jobs are cancelled; the mode decides
    * which scan follows the cancel.
    */
    public void cancel(boolean doScanAfterCancel, RescanMode mode) {
        // Set right away, so isRunning is false before the jobs confirm the cancel.
        status = ScanState.CANCELLED;
        // The last job's onCancelled acts on this mode. A later cancel overwrites it.
        rescanMode = mode;
        // Only existing jobs are cancelled. With no job yet, no onCancelled arrives, so neither
        // the mode nor the deletion takes effect.
        if (audioJob != null) {
            audioJob.rescanOnCancel = doScanAfterCancel;
            // While the service is unbound, this removes the still-queued request.
            queryManager.cancel(audioJob.jobUuid);
        }
        if (videoJob != null) {
            videoJob.rescanOnCancel = doScanAfterCancel;
            queryManager.cancel(videoJob.jobUuid);
        }
        if (photoJob != null) {
            photoJob.rescanOnCancel = doScanAfterCancel;
            queryManager.cancel(photoJob.jobUuid);
        }
    }
    
    /**
    * Clears the jobs, done after all jobs for the device are done.
    */
    public void reset() {
        // status and rescanMode are left as they are.
        audioJob = null;
        videoJob = null;
        photoJob = null;
        hasResults = false;
    }

    /**
     * Determines if the scan for a particular media kind (audio, photo, video) has been started.
     * @param mediaKind kind of media to scan.
     * @return true is started, false otherwise.
     */
    public boolean isKindStarted(MediaTypes.MediaKind mediaKind) {
        boolean isCompleted = false;
        // A null kind throws NullPointerException from the switch. Any other unlisted kind gives
        // false.
        switch (mediaKind) {
            case AUDIO:
                isCompleted = audioOffset >= 0;
                break;
            case VIDEO:
                isCompleted = videoOffset >= 0;
                break;
            case PHOTO:
                isCompleted = photoOffset >= 0;
                break;
        }
        return isCompleted;
    }
    
    /**
     * Determines if the scan for a particular media kind (audio, photo, video) has been completed.
     * @param mediaKind kind of media to scan.
     * @return true is completed, false otherwise.
     */
    public boolean isKindScanned(MediaTypes.MediaKind mediaKind) {
        boolean isCompleted = false;
        switch (mediaKind) {
            case AUDIO:
                isCompleted = audioId >= 0;
                break;
            case VIDEO:
                isCompleted = videoId >= 0;
                break;
            case PHOTO:
                isCompleted = photoId >= 0;
                break;
        }
        return isCompleted;
    }

    /**
     * Determines if all jobs of the source, i.e., audio, video and photos,
     * are now COMPLETED or CANCELLED. Both states mean the job is no longer
     * processing.
     * @return true if no job is still pending or running, false otherwise
     */
    public boolean isFinished() {
        boolean audioCheck = true;
        // A missing job counts as finished, so a scan with no jobs is finished.
        if (audioJob != null && audioJob.status != ScanState.COMPLETED && audioJob.status != ScanState.CANCELLED) audioCheck = false;
        boolean videoCheck = true;
        if (videoJob != null && videoJob.status != ScanState.COMPLETED && videoJob.status != ScanState.CANCELLED) videoCheck = false;
        boolean photoCheck = true;
        if (photoJob != null && photoJob.status != ScanState.COMPLETED && photoJob.status != ScanState.CANCELLED) photoCheck = false;
        return (audioCheck && videoCheck && photoCheck);
    }
    
    /**
     * Determines if all jobs of the source, i.e., audio, video and photos,
     * are now COMPLETED and not only CANCELLED.
     * @return true if every job is completed, false otherwise
     */
    public boolean isCompleted() {
        boolean audioCheck = true;
        // A CANCELLED job makes this false, unlike isFinished.
        if (audioJob != null && audioJob.status != ScanState.COMPLETED) audioCheck = false;
        boolean videoCheck = true;
        if (videoJob != null && videoJob.status != ScanState.COMPLETED) videoCheck = false;
        boolean photoCheck = true;
        if (photoJob != null && photoJob.status != ScanState.COMPLETED) photoCheck = false;
        return (audioCheck && videoCheck && photoCheck);
    }


    /**
     * Determines if a scan has been started for the source.
     * @return true if the scan is running
     */
    public boolean isRunning() {
        boolean isRunning = false;
        if (status == ScanState.STARTED) {
            isRunning = true;
        }
        return isRunning;
    }

    /**
     * Sums the progress percentage of each job.
     * @return the progress of the scan
     */
    public int getProgress() {
        float progress = 0;
        
        if (audioJob != null && audioJob.total > 0) {
            // Example: 50 of 200 adds 25.0. A job with total 0 adds nothing. The sum is truncated
            // by the int cast.
            progress += (float)audioJob.count/(float)audioJob.total * 100.0;
        }
        if (videoJob != null && videoJob.total > 0) {
            progress += (float)videoJob.count/(float)videoJob.total * 100.0;
        }
        if (photoJob != null && photoJob.total > 0) {
            progress += (float)photoJob.count/(float)photoJob.total * 100.0;
        }
        return (int)progress;
    }

    /**
     * Gets the maximum progress value, 100 for each job.
     * 
     * @return the maximum progress value
     */
    public int getJobCount() {
        int jobCount = 0;
        // Each existing job adds 100, whatever its total, matching the 0 to 100 share each job
        // adds in getProgress.
        if (audioJob != null) {
            jobCount += 100;
        }
        if (videoJob != null) {
            jobCount += 100;
        }
        if (photoJob != null) {
            jobCount += 100;
        }
        return jobCount;
    }

    
    /**
    * Deletes the device's data from the media database.
    */
    public void cancelJobs() {
        // The delete runs on the NORMAL scheduler, and the result goes to FinishCallback.
        mediaIndexer.deleteSource(
                device,
                new FinishCallback(this),
                CommandScheduler.NORMAL);
    }
}
