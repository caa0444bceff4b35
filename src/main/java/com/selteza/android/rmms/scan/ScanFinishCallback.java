/*
 * Ends the startScan chain. From the audio, video and photo values it builds and submits one
 * combined scan job for the transfer. It then marks the transfer started and notifies the scan
 * manager.
 */
package com.selteza.android.rmms.scan;

import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.request.SourceScanTask;
import com.selteza.android.rmms.scan.DeviceScan.ScanState;
import com.selteza.android.rmms.type.MediaTypes.MediaCategory;

class ScanFinishCallback extends BaseDbTask<Long> {
    final ScanPhotoCallback parent;
    final Long secondCount;
     ScanFinishCallback(ScanPhotoCallback parent, Long secondCount){
        super();
        this.parent = parent;
        this.secondCount = secondCount;
    }

    @Override
    public void onResult(Long result) {
        // The job starts one past the largest value, so 10, 7 and 12 give a start of 13; unlike
        // the rescan path, a job is submitted whatever the values are.
        long maxId =Math.max( parent.firstCount.longValue(),
                    Math.max(secondCount.longValue(), result.longValue()));
        SourceScanTask request = new SourceScanTask();
        request.setState(MediaCategory.UNKNOWN);
        request.setSource(parent.parent.transfer.device);
        parent.parent.transfer.activeRequest = parent.parent.transfer.new ScanJob(parent.parent.transfer.device, maxId+1, null);
        parent.parent.transfer.queryManager.submit(request, parent.parent.transfer.activeRequest, parent.parent.transfer.activeRequest.jobUuid);

        // The status is set only here, because the job exists only once the whole chain has run.
        parent.parent.transfer.status = ScanState.STARTED;
        parent.parent.transfer.scanManager.notifyDone();

    }
}
