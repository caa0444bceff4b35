/*
 * Writes an integer result into the scan's audioId, videoId or photoId, chosen by the kind given
 * at construction, and then notifies the scan manager.
 */
package com.selteza.android.rmms.scan;

import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.type.MediaTypes.MediaKind;

class ProgressCallback extends BaseDbTask<Integer> {

    final DeviceScan task;
    final MediaKind kind;
    ProgressCallback(DeviceScan task, MediaKind kind){
        super();
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onResult(Integer result)
    {
        // A kind that matches none of the cases leaves every id unchanged, but the manager is
        // still notified.
        switch ( kind )
        {
          case AUDIO:
            task.audioId = (result);
        break;
          case VIDEO:
            task.videoId = (result);
        break;
          case PHOTO:
            task.photoId = (result);
        break;
        }
        
        task.scanManager.notifyDone();
    }};
