/*
 * First step of MediaTransfer.startRescan's callback chain. It takes the audio value from
 * getLastCompleteScan, requests the video value, and carries the audio value into
 * CountPhotoCallback.
 */
package com.selteza.android.rmms.scan;

import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.type.CommandScheduler;
import com.selteza.android.rmms.type.MediaTypes.MediaKind;

class CountAudioCallback extends BaseDbTask<Integer> {
    final MediaTransfer transfer;
     CountAudioCallback(MediaTransfer transfer){
        super();
        this.transfer = transfer;
    }

    @Override
    public void onResult(Integer result) {
        //get video index data
        transfer.mediaIndexer.getLastCompleteScan(transfer.device, MediaKind.VIDEO, new CountPhotoCallback(this,result), CommandScheduler.UI);

    }
}
