/*
 * Adapts a database callback to a Runnable: when the task delivers its Void result, the stored
 * runnable runs.
 */
package com.selteza.android.rmms.device;

import com.selteza.android.rmms.database.BaseDbTask;

class RunnableCallback extends BaseDbTask<Void> {
    final DeviceManager manager;
    final Runnable callback;

    RunnableCallback(DeviceManager manager, Runnable callback) {
        super();
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResult(Void result) {
        callback.run();
    }
}
