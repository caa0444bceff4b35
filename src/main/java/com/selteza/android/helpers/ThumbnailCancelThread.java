/*
 * Runs in the background, waits five seconds and then cancels any pending MediaStore video
 * thumbnail request for one id, so a blocking getThumbnail call on another thread can return. If
 * the sleep is interrupted, it logs the interruption and cancels at once.
 */
package com.selteza.android.helpers;

import android.content.Context;
import android.os.Process;
import android.provider.MediaStore;

import com.selteza.android.logging.Logger;

final class ThumbnailCancelThread extends Thread {
    final Context context;
    final long videoId;

    ThumbnailCancelThread(Context context, long id) {
        this.context = context;
        this.videoId = id;
    }

    @Override
    public void run() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            Logger.logError("InterruptedException", e);
        }
        try {
            MediaStore.Video.Thumbnails.cancelThumbnailRequest(context.getContentResolver(), videoId);
        } catch (Exception e) {
            Logger.logError("Exception", e);
        }
    }
}
