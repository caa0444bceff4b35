/*
 * Runnable that sends onSourceAdded for one source to every listener in the manager's set;
 * addSource passes it to loadSource, which runs it after the database insert calls back.
 */
package com.selteza.android.rmms.device;

import java.util.Iterator;

class SourceAddedNotifier implements Runnable {
    final DeviceManager manager;
    final MediaDevice source;

    SourceAddedNotifier(DeviceManager manager, MediaDevice source) {
        this.manager = manager;
        this.source = source;
    }

    @Override
    public void run() {
        Iterator<SourceListener> iter = this.manager.listeners.iterator();
        while (iter.hasNext()) {
            SourceListener listener = iter.next();

            listener.onSourceAdded(this.source);
        }
    }
}
