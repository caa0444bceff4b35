/*
 * Contract taking a device, album key and failure count, reporting a Boolean outcome through a
 * callback.
 */
package com.selteza.android.rmms.database;

import com.selteza.android.rmms.device.MediaDevice;
import com.selteza.android.rmms.type.CommandScheduler;

public interface ThumbnailUpdater {
    void updateThumbnail(MediaDevice device, String albumKey, int failureCount, ResultCallback<Boolean> callback, CommandScheduler scheduler);
}
