/*
 * Thread that lowers its own priority to background and then calls source.removeItem(target), so
 * that work runs off the starting thread.
 */
package com.selteza.android.browse;

import android.os.Process;

import com.selteza.android.structure.MediaObject;

class AlbumRefreshThread extends Thread {
    final PicasaSource source;
    final MediaObject target;

    AlbumRefreshThread(PicasaSource source, MediaObject target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        source.removeItem(target);
    }
}
