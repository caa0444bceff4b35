/*
 * When a database task reports a non-negative result, registers a device not yet tracked in the
 * manager's sourceStates as a fresh non-searchable DlnaServer and announces it to every manager
 * listener. The device must be a DlnaServer, or the casts below throw ClassCastException.
 */
package com.selteza.android.rmms.device;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.structure.DlnaServer;

class AddSourceCallback extends BaseDbTask<Integer> {

    final DeviceManager manager;
    final MediaDevice device;

    AddSourceCallback(DeviceManager manager, MediaDevice device) {
        this.manager = manager;
        this.device = device;
    }

    @Override
    public void onResult(Integer result) {
        if(result >= 0 && !manager.sourceStates.containsKey(device)) {

            String deviceId = ((DlnaServer)device).getDeviceId();
            String title = ((DlnaServer)device).getTitle();

            // Convert the newly discovered device to a non-searchable device.
            DlnaServer dlnaServer = new DlnaServer(MediaType.UNKNOWN, title, deviceId, false);
            dlnaServer.setSearchable(false);
            manager.sourceStates.put(dlnaServer, manager.new SourceState());

            for (SourceListener listener : manager.listeners) {
                // Listeners receive the rebuilt copy with MediaType.UNKNOWN, not the original
                // device object passed in.
                listener.onSourceAdded(dlnaServer);
            }
        }
    }

}
