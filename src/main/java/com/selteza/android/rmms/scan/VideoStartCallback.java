/*
 * Submits a video scan job for the device whenever its Long result arrives, with no check on the
 * value. The job is kept in the scan's videoJob.
 */
package com.selteza.android.rmms.scan;

import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.request.SourceScanTask;
import com.selteza.android.rmms.type.MediaTypes.MediaCategory;
import com.selteza.android.rmms.type.MediaTypes.MediaKind;

class VideoStartCallback extends BaseDbTask<Long> {

    final DeviceScan task;

    VideoStartCallback(DeviceScan task){
        super();
        this.task = task;
    }

    @Override
    public void onResult(Long result)
    {                                                                            
        SourceScanTask request = new SourceScanTask();
        request.setState(MediaCategory.VIDEO_VIDEO);
        request.setSource(task.device);
        // The job is an inner ScanJob bound to this scan and starts at result+1, so 9 gives 10; a
        // null result fails on unboxing.
        task.videoJob = task.new ScanJob(task.device, result+1, MediaKind.VIDEO);
        task.queryManager.submit(request, task.videoJob, task.videoJob.jobUuid);
    }};
