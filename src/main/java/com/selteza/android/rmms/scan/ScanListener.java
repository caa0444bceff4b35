/*
 * Receives the callbacks of the idle task that ScanManager.startFullScan submits. When that job
 * completes, errors or is cancelled, it clears currentUuid so a later startFullScan can submit
 * another. On completion it also asks the main activity to refresh its UI.
 */
package com.selteza.android.rmms.scan;

import com.selteza.android.logging.Logger;
import com.selteza.android.mediaplayer.ui.activities.MainActivity;
import com.selteza.android.rmms.query.QueryListener;
import com.selteza.android.structure.MediaObject;

import java.util.List;
import java.util.UUID;

class ScanListener implements QueryListener {
    final ScanManager manager;

    ScanListener(ScanManager scanManager) {
        manager = scanManager;
    }

    @Override
    public void onStart(UUID jobId) {
        Logger.logDebug("onStart()");
    }

    @Override
    public void onReceive(UUID jobId, List<MediaObject> mediaFolds, int count, int total) {
        Logger.logDebug("onReceive()");
    }

    @Override
    public void onError(UUID jobId) {
        Logger.logDebug("onError()");
        // The == check compares references, so only the UUID object held in currentUuid clears it.
        // An equal but distinct UUID does not.
        if (jobId == manager.currentUuid) manager.currentUuid = null;
    }

    @Override
    public void onComplete(UUID jobId) {
        Logger.logDebug("onComplete()");
        if (jobId == manager.currentUuid) {
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().postUiRefresh();
            }
            manager.currentUuid = null;
        }
    }

    @Override
    public void onCancelled(UUID jobId) {
        Logger.logDebug("onCancelled()");
        if (jobId == manager.currentUuid) manager.currentUuid = null;
    }
}
