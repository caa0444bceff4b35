/*
 * Stores a Long result as the scan's audioOffset, videoOffset or photoOffset, according to the
 * kind it was built with, and then notifies the scan manager.
 */
package com.selteza.android.rmms.scan;

import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.type.MediaTypes.MediaKind;

class TotalSizeCallback extends BaseDbTask<Long> {

    final DeviceScan task;
    final MediaKind kind;

     TotalSizeCallback(DeviceScan task,MediaKind kind){
        super();
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onResult(Long result)
    {
        // MediaTransfer.isKindStarted reads these offsets and treats any value of zero or more as
        // started.
        switch ( kind )
        {
          case AUDIO:
            task.audioOffset = (result);
        break;
          case VIDEO:
            task.videoOffset = (result);
        break;
          case PHOTO:
            task.photoOffset = (result);
        break;
        }
        task.scanManager.notifyDone();
    }};
