/*
 * Handles an integer result read for a DeviceScan's audio. It stores the result in audioId. When
 * the result is negative, it submits an audio scan job. Otherwise it may mark the whole scan as
 * not started.
 */
package com.selteza.android.rmms.scan;

import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.request.SourceScanTask;
import com.selteza.android.rmms.scan.DeviceScan.ScanState;
import com.selteza.android.rmms.type.MediaTypes.MediaCategory;
import com.selteza.android.rmms.type.MediaTypes.MediaKind;

class AudioCountCallback extends BaseDbTask<Integer> {

    final DeviceScan task;

     AudioCountCallback(DeviceScan task){
        super();
        this.task = task;
    }

    @Override
    public void onResult(Integer result)
    {
        task.audioId = result;
        if(result < 0)
        {
            SourceScanTask request = new SourceScanTask();
            request.setState(MediaCategory.MUSIC_SONG);
            request.setSource(task.device);
            // The job starts one past the result, so a result of -1 gives a start of 0.
            task.audioJob = task.new ScanJob(task.device, result+1, MediaKind.AUDIO);
            task.queryManager.submit(request, task.audioJob, task.audioJob.jobUuid);
        }
        else
        {
            // The scan is reset and the manager notified only when four things hold: the device is
            // neither enabled nor online, and no video, audio or photo job exists yet.
            if(!task.device.isEnabled() && !task.device.isOnline()
                    && task.videoJob == null && task.audioJob == null && task.photoJob == null)
            {
                task.status = ScanState.NOT_STARTED;
                task.scanManager.notifyDone();
            }
        }
    }
    };
