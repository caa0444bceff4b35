/*
 * Second step of the startScan chain. It receives the video value, holds the audio value in
 * firstCount, and requests the photo value, which is passed with the video value to
 * ScanFinishCallback.
 */
package com.selteza.android.rmms.scan;

import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.type.CommandScheduler;
import com.selteza.android.rmms.type.MediaTypes.MediaKind;

class ScanPhotoCallback extends BaseDbTask<Long> {
    final ScanAudioCallback parent;
    final Long firstCount;
     ScanPhotoCallback(ScanAudioCallback parent, Long firstCount){
        super();
        this.parent = parent;
        this.firstCount = firstCount;
    }

    @Override
    public void onResult(Long result) {
        //get photo index data
        parent.transfer.mediaIndexer.getLatestScanNumber(parent.transfer.device, MediaKind.PHOTO, new ScanFinishCallback(this, result), CommandScheduler.UI);

    }
}
