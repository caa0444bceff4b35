/*
 * Result callback that, when the result is true, tells each listener of the outer device manager
 * that a file with the given name and index was added to a source.
 */
package com.selteza.android.rmms.device;

import com.selteza.android.rmms.database.ResultCallback;

class NotifyAddedCallback implements ResultCallback<Boolean> {

    final DeviceManager.MediaScanListener owner;
    final MediaDevice device;
    final String name;
    final int index;

    NotifyAddedCallback(DeviceManager.MediaScanListener owner, MediaDevice device, String name, int index) {
        this.owner = owner;
        this.device = device;
        this.name = name;
        this.index = index;
    }

    @Override
    public boolean isCancelled() {
        // Never reports itself as cancelled.
        return false;
    }

    @Override
    public void onResult(Boolean result) {
        // Skips the notification if the device is no longer active when the result arrives.
        if (result && owner.outer.isActive(device)) {
            for (SourceListener listener : owner.outer.listeners) {
                listener.onSourceFileAdded(device, name, index);
            }
        }
    }
}
