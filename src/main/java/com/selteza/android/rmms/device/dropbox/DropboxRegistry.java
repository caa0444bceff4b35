/*
 * Provides one process-wide DropboxRegistry, built lazily in getInstance, whose device source is a
 * DropboxSource created once with the registry and returned by getSource on every call.
 */
package com.selteza.android.rmms.device.dropbox;

import com.selteza.android.logging.Logger;
import com.selteza.android.rmms.device.NetworkAwareDevice;
import com.selteza.android.structure.DropboxSource;
import com.selteza.android.structure.MemorySource;

public final class DropboxRegistry extends NetworkAwareDevice {
    /**
     * Volatile so that the double-checked null test in getInstance sees a fully built registry
     * from any thread.
     */
    private static volatile DropboxRegistry instance = null;
    private DropboxSource storage = null;

    public static DropboxRegistry getInstance() {
        if (instance == null) {
            synchronized(DropboxRegistry.class) {
                if (instance == null) {
                    instance = new DropboxRegistry();
                }
            }
        }

        return instance;
    }

    private DropboxRegistry() {
        storage = new DropboxSource();
        Logger.logVerbose("DropboxRegistry() called.");
        // Called after storage is assigned, so getSource already returns the new source at this
        // point.
        notifyListener();
    }

    @Override
    public MemorySource getSource() {
        return storage;
    }
}
