/*
 * StorageMonitor's callbacks for media-store changes, a path starting a scan, and an unmounted
 * path.
 */
package com.selteza.android.rmms.device.usb.storage;

import com.selteza.android.constants.MediaConstants.MediaType;

public interface StorageEventListener {
    void onMediaChanged(MediaType type);
    void onScanStarted(String path);
    void onPathUnmounted(String path);
}
