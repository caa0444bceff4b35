/*
 * Stores an integer result in the scan's videoId. A negative result submits a video scan job that
 * starts just after it. Any other result may reset the scan to not started.
 */
package com.selteza.android.rmms.scan;

import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.request.SourceScanTask;
import com.selteza.android.rmms.scan.DeviceScan.ScanState;
import com.selteza.android.rmms.type.MediaTypes.MediaCategory;
import com.selteza.android.rmms.type.MediaTypes.MediaKind;

class VideoCountCallback extends BaseDbTask<Integer> {

    final DeviceScan task;

     VideoCountCallback(DeviceScan task){
        super();
        this.task = task;
    }

    @Override
    public void onResult(Integer result)
    {
        task.videoId = result;
        if(result < 0)
        {
            SourceScanTask request = new SourceScanTask();
            request.setState(MediaCategory.VIDEO_VIDEO);
            request.setSource(task.device);
            // The start is result+1, so a result of -1 gives 0.
            task.videoJob = task.new ScanJob(task.device, result+1, MediaKind.VIDEO);
            task.queryManager.submit(request, task.videoJob, task.videoJob.jobUuid);
        }
        else
        {
            // This reset needs only a disabled device, unlike the audio version, which also needs
            // it offline; no video, audio or photo job may exist.
            if(!task.device.isEnabled() && task.videoJob == null 
                    && task.audioJob == null && task.photoJob == null)
            {
                task.status = ScanState.NOT_STARTED;
                task.scanManager.notifyDone();
            }
        }
    }
    };
