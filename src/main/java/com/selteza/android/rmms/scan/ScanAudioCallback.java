/*
 * First step of MediaTransfer.startScan's callback chain. It takes the audio value from
 * getLatestScanNumber, requests the video value, and passes the audio value to ScanPhotoCallback
 * as firstCount.
 */
package com.selteza.android.rmms.scan;

import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.type.CommandScheduler;
import com.selteza.android.rmms.type.MediaTypes.MediaKind;

class ScanAudioCallback extends BaseDbTask<Long> {
    final MediaTransfer transfer;
     ScanAudioCallback(MediaTransfer transfer){
        super();
        this.transfer = transfer;
    }

    @Override
    public void onResult(Long result) {
        //get video index data
        transfer.mediaIndexer.getLatestScanNumber(transfer.device, MediaKind.VIDEO, new ScanPhotoCallback(this,result), CommandScheduler.UI);
    }
}
