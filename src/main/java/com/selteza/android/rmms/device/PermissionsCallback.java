/*
 * Applies per-media-type enable flags returned by a database task to the checked source,
 * optionally queues a rescan of it, and finally hands the source to the manager's addSource
 * together with its media source and state.
 */
package com.selteza.android.rmms.device;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.rmms.database.BaseDbTask;
import com.selteza.android.rmms.scan.ScanManager;
import com.selteza.android.structure.DlnaServer;

import java.util.Map;

class PermissionsCallback extends BaseDbTask<Map<MediaType, Boolean>> {

    final SourceCheckCallback owner;
    final Boolean refresh;

    PermissionsCallback(SourceCheckCallback owner, Boolean refresh) {
        this.owner = owner;
        this.refresh = refresh;
    }

    @Override
    public void onResult(Map<MediaType, Boolean> result) {
        // Update the DlnaServer with the enabled media types.
        if(result != null) {
            try {
                DlnaServer dlnaServer = (DlnaServer) owner.source;

                // Only types present in the map are changed; a missing key leaves that flag as it
                // was.
                if(result.get(MediaType.AUDIO) != null)
                    dlnaServer.setAudioEnabled(result.get(MediaType.AUDIO));

                if(result.get(MediaType.PICTURE) != null)
                    dlnaServer.setPhotoEnabled(result.get(MediaType.PICTURE));

                if(result.get(MediaType.VIDEO) != null)
                    dlnaServer.setVideoEnabled(result.get(MediaType.VIDEO));

            } catch (ClassCastException e) {
                // Not a DlnaServer.
            }
        }

        // Flags are set first so the rescan and addSource see the updated server; a source that is
        // not a DlnaServer skips the flags but still reaches these steps.
        if(refresh) {
            ScanManager.getInstance(MainActivity.getAppContext()).rescanDevice(owner.source);
        }

        owner.manager.addSource(owner.mediaSource, owner.source, owner.state);
    }
}
