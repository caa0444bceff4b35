/*
 * Thread that drops to background priority and then calls source.attachTo with the stored media
 * type and target. The field named folder holds that media type, not a folder object.
 */
package com.selteza.android.browse;

import android.os.Process;

import com.selteza.android.constants.MediaConstants;
import com.selteza.android.structure.MediaObject;

class FolderLoadThread extends Thread {
    final PicasaSource source;
    final MediaConstants.MediaType folder;
    final MediaObject target;

    FolderLoadThread(PicasaSource source, MediaConstants.MediaType folder, MediaObject target) {
        this.source = source;
        this.folder = folder;
        this.target = target;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        source.attachTo(folder, target);
    }
}
