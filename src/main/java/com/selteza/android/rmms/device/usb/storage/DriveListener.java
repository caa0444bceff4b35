/*
 * Callback pair that DriveManager uses to report each drive source being mounted or unmounted.
 */
package com.selteza.android.rmms.device.usb.storage;

import com.selteza.android.structure.MemorySource;

public interface DriveListener {
    void onDriveMounted(MemorySource drive);
    void onDriveUnmounted(MemorySource drive);
}
