package com.selteza.android.sync;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.selteza.android.logging.Logger;

/**
 * Logs each finished media scan at error level, printing the scanned path and the content URI the
 * scanner assigned, which is null if the scan failed.
 */
class ScanLogListener implements MediaScannerConnection.OnScanCompletedListener {

    final ScanIntentService.MediaScanTask task;

    ScanLogListener(ScanIntentService.MediaScanTask task) { this.task = task; }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Logger.logError("Scanned " + path + ":");
        Logger.logError("-> uri=" + uri);
    }
}
