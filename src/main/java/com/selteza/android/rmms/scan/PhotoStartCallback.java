/*
 * Submits a photo scan job for the device as soon as a Long result arrives, with no check on its
 * value. The job is kept in the scan's photoJob.
 */
package com.selteza.android.rmms.scan;

import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.request.SourceScanTask;
import com.selteza.android.rmms.type.MediaTypes.MediaCategory;
import com.selteza.android.rmms.type.MediaTypes.MediaKind;

class PhotoStartCallback extends BaseDbTask<Long> {

    final DeviceScan task;

    PhotoStartCallback(DeviceScan task){
        super();
        this.task = task;
    }

    @Override
    public void onResult(Long result)
    {                                                                            
        SourceScanTask request = new SourceScanTask();
        request.setState(MediaCategory.PHOTO_PHOTO);
        request.setSource(task.device);
        // The start is result+1, so 41 gives 42; a null result would throw when unboxed.
        task.photoJob = task.new ScanJob(task.device, result+1, MediaKind.PHOTO);
        task.queryManager.submit(request, task.photoJob, task.photoJob.jobUuid);
    }};
