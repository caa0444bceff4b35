/*
 * Once its database task finishes, tells every listener registered on the manager that the device
 * was removed; the task's result is ignored.
 */
package com.selteza.android.rmms.device;

import com.selteza.android.rmms.database.BaseDbTask;

class ListenerNotifyCallback extends BaseDbTask<Void> {

    final DeviceManager manager;
    final MediaDevice device;

    ListenerNotifyCallback(DeviceManager manager, MediaDevice device) {
        this.manager = manager;
        this.device = device;
    }

    @Override
    public void onResult(Void result) {
        for (SourceListener listener : manager.listeners) {
            listener.onSourceRemoved(device);
        }
    }
}
