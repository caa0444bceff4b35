/*
 * Receives the stored sources loaded by the network DeviceManager's constructor and asks the
 * manager to check each one's last complete scans; non-DLNA entries are skipped there.
 */
package com.selteza.android.rmms.device;

import com.selteza.android.rmms.database.BaseDbTask;

class SourcesLoadCallback extends BaseDbTask<MediaDevice[]> {
    final DeviceManager manager;

    SourcesLoadCallback(DeviceManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onResult(MediaDevice[] results) {
        for (MediaDevice source : results) {
            manager.queryMediaTypes(source);
        }
    }
}
