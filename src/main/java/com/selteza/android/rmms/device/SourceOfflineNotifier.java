/*
 * Runnable that sends onSourceChanged for one source to every listener in the manager's set;
 * DeviceManager.onSourceChanged runs it after the database insert calls back.
 */
package com.selteza.android.rmms.device;

import java.util.Iterator;

class SourceOfflineNotifier implements Runnable {
    final DeviceManager manager;
    final MediaDevice source;

    SourceOfflineNotifier(DeviceManager manager, MediaDevice source) {
        this.manager = manager;
        this.source = source;
    }

    @Override
    public void run() {
        Iterator<SourceListener> iter = manager.listeners.iterator();
        while (iter.hasNext()) {
            SourceListener listener = iter.next();

            listener.onSourceChanged(source);
        }
    }
}
