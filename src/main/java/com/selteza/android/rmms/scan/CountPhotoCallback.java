/*
 * Second step of the rescan chain. It receives the video value, keeps the audio value in
 * firstCount, and requests the photo value. The video value is handed to CountFinishCallback as
 * secondCount.
 */
package com.selteza.android.rmms.scan;

import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.type.CommandScheduler;
import com.selteza.android.rmms.type.MediaTypes.MediaKind;

class CountPhotoCallback  extends BaseDbTask<Integer> {
    final CountAudioCallback parent;
    final Integer firstCount;
     CountPhotoCallback(CountAudioCallback parent, Integer firstCount){
        super();
        this.parent = parent;
        this.firstCount = firstCount;
    }

    @Override
    public void onResult(Integer result) {
        //get photo index data
        parent.transfer.mediaIndexer.getLastCompleteScan(parent.transfer.device, MediaKind.PHOTO, new CountFinishCallback(this, result), CommandScheduler.UI);

    }
}
