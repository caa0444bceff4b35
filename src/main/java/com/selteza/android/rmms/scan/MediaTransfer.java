/*
 * A DeviceScan that runs a single combined job for a device instead of separate audio, video and
 * photo jobs. startScan and startRescan each read one value per kind in turn through a chain of
 * callbacks, and that chain may end by storing and submitting the job in activeRequest.
 * Cancellation, progress and the finished, completed and job-count checks are all read from that
 * one job, while isRunning reads the scan's own status.
 */
package com.selteza.android.rmms.scan;

import com.selteza.android.rmms.database.MediaDatabase;
import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.rmms.query.QueryManager;
import com.selteza.android.rmms.type.CommandScheduler;
import com.selteza.android.rmms.type.MediaTypes.MediaKind;

public class MediaTransfer extends DeviceScan {

    /**
     * Null until a callback chain submits the job, and null again after reset; the checks below
     * treat null as both finished and completed.
     */
    ScanJob activeRequest = null;

    public MediaTransfer(MediaDevice device,
            ScanManager manager, MediaDatabase mediaIndexer, QueryManager queryManager) {
        super(device, manager, mediaIndexer, queryManager);

    }

    @Override
    public void startScan()
    {
        //getting source size of content
        mediaIndexer.getLatestScanNumber(device, MediaKind.AUDIO, new ScanAudioCallback(this), CommandScheduler.UI);
    }

    @Override
    public void cancel(boolean rescanOnCancel, RescanMode mode) {
        this.status = ScanState.CANCELLED;
        rescanMode = mode;
        //if we have an active job.. cancel it
        if(activeRequest != null) {
            activeRequest.rescanOnCancel = rescanOnCancel;
            queryManager.cancel(activeRequest.jobUuid);            
        }
    }

    @Override
    public void startRescan() {
        mediaIndexer.getLastCompleteScan(device, MediaKind.AUDIO, new CountAudioCallback(this), CommandScheduler.UI);
    }




    @Override
    public boolean isKindStarted(MediaKind kind) {
        // The kind argument is ignored: the result is true when any of the three offsets is zero
        // or more, so offsets of -1, -1 and 0 give true.
        if(Math.max(audioOffset, Math.max(videoOffset, photoOffset)) < 0)
            return false;
        return true;
    }

    @Override
    public void reset() {
        this.activeRequest = null;
    }

    
    @Override
    public boolean isFinished() {
        return activeRequest == null || ScanState.CANCELLED == activeRequest.status ||
        ScanState.COMPLETED == activeRequest.status;   
    }

    @Override
    public boolean isCompleted() {
        return  (activeRequest == null) || (activeRequest.status == ScanState.COMPLETED);
    }

    @Override
    public boolean isRunning() {
        return  this.status == ScanState.STARTED;
        
    }
    
    @Override
    public int getProgress() {
        float progress = 0;
        // Requiring total > 0 avoids dividing by zero; for example, a count of 25 out of 200 gives
        // 12.
        if (this.activeRequest !=null && activeRequest.total > 0) 
            progress+= (float)this.activeRequest.count/activeRequest.total*100.0;
        
        return (int) progress;      
    }
    
    @Override
    public int getJobCount() {
        // The single job is reported as 100 units, or 0 when there is none.
        return activeRequest != null? 100: 0;
    }

    
}
