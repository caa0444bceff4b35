/*
 * Resumes the audio scan once the database reports the device's latest audio scan number, queuing
 * a song scan task whose results go to a new audio job.
 */
package com.selteza.android.rmms.scan;

import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.request.SourceScanTask;
import com.selteza.android.rmms.type.MediaTypes;

class ResumeCallback extends BaseDbTask<Long> {
    final DeviceScan deviceScan;

    ResumeCallback(DeviceScan scan) {
        deviceScan = scan;
    }

    @Override
    public void onResult(Long audioCount) {
        SourceScanTask query = new SourceScanTask();
        query.setState(MediaTypes.MediaCategory.MUSIC_SONG);
        query.setSource(deviceScan.device);
        // The offset is one past the stored number, e.g. 4 gives 5, and the job passes it to each
        // database call.
        deviceScan.audioJob = deviceScan.new ScanJob(deviceScan.device, audioCount + 1, MediaTypes.MediaKind.AUDIO);
        deviceScan.queryManager.submit(query, deviceScan.audioJob, deviceScan.audioJob.jobUuid);        
    }
}
