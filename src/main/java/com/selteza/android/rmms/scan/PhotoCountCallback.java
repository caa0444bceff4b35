/*
 * Stores an integer result in the scan's photoId. A negative result submits a photo scan job for
 * the device. Any other result may report the whole scan as not started.
 */
package com.selteza.android.rmms.scan;

import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.request.SourceScanTask;
import com.selteza.android.rmms.scan.DeviceScan.ScanState;
import com.selteza.android.rmms.type.MediaTypes.MediaCategory;
import com.selteza.android.rmms.type.MediaTypes.MediaKind;

class PhotoCountCallback extends BaseDbTask<Integer> {

    final DeviceScan task;

     PhotoCountCallback(DeviceScan task){
        super();
        this.task = task;
    }

    @Override
    public void onResult(Integer result)
    {
        task.photoId = result;
        if(result < 0)
        {
            SourceScanTask request = new SourceScanTask();
            request.setState(MediaCategory.PHOTO_PHOTO);
            request.setSource(task.device);
            // The job starts one past the result, so -5 gives a start of -4.
            task.photoJob = task.new ScanJob(task.device, result+1, MediaKind.PHOTO);
            task.queryManager.submit(request, task.photoJob, task.photoJob.jobUuid);
        }
        else
        {
            // Unlike the audio and video versions, this has no device state check; only the
            // absence of all three jobs matters.
            if(task.videoJob == null && task.audioJob == null && task.photoJob == null)
            {
                task.status = ScanState.NOT_STARTED;
                task.scanManager.notifyDone();
            }
        }
    }
    };
