/*
 * Last step of the rescan chain. It reaches the audio, video and photo values through its parent
 * links and decides whether to submit one combined scan job for the transfer. It notifies the scan
 * manager in every case.
 */
package com.selteza.android.rmms.scan;

import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.request.SourceScanTask;
import com.selteza.android.rmms.scan.DeviceScan.ScanState;
import com.selteza.android.rmms.type.MediaTypes.MediaCategory;

class CountFinishCallback   extends BaseDbTask<Integer> {
    final CountPhotoCallback parent;
    final Integer secondCount;
     CountFinishCallback(CountPhotoCallback parent, Integer secondCount){
        super();
        this.parent = parent;
        this.secondCount = secondCount;
    }

    @Override
    public void onResult(Integer result) {
        // minId and maxId bound the three values; for example, audio -3, video 5 and photo -1 give
        // a min of -3 and a max of 5.
        long minId =Math.min( parent.firstCount.intValue(),
                 Math.min(secondCount.intValue(), result.intValue()));
        long maxId =Math.max( parent.firstCount.intValue(),
                Math.max(secondCount.intValue(), result.intValue()));
        
        // Any negative value triggers the job; when all three are zero or more, nothing is
        // submitted and status is left alone.
        if(minId < 0)
        {
            SourceScanTask request = new SourceScanTask();
            request.setState(MediaCategory.UNKNOWN);
            request.setSource(parent.parent.transfer.device);
            // The combined job starts at maxId+1 (6 in the example above) and is given no media
            // kind, matching the UNKNOWN category on the request.
            parent.parent.transfer.activeRequest = parent.parent.transfer.new ScanJob(parent.parent.transfer.device, maxId+1, null);
            parent.parent.transfer.queryManager.submit(request, parent.parent.transfer.activeRequest, parent.parent.transfer.activeRequest.jobUuid);

            parent.parent.transfer.status = ScanState.STARTED;
        }
        // The manager is notified whether or not a job was submitted.
        parent.parent.transfer.scanManager.notifyDone();

    }
}
