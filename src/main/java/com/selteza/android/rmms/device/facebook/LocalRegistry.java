/*
 * Keeps one shared LocalRegistry, built lazily in getInstance, whose source is a FacebookSource
 * created with MediaType.ALL in the constructor and returned by getSource.
 */
package com.selteza.android.rmms.device.facebook;

import com.selteza.android.constants.MediaConstants.MediaType;
import com.selteza.android.rmms.device.NetworkAwareDevice;
import com.selteza.android.structure.FacebookSource;
import com.selteza.android.structure.MemorySource;

public final class LocalRegistry extends NetworkAwareDevice {
    /**
     * Volatile backs the double-checked locking in getInstance, so only one registry is built even
     * when threads race.
     */
    private static volatile LocalRegistry instance = null;
    private FacebookSource storage = null;

    public static LocalRegistry getInstance() {
        if (instance == null) {
            synchronized(LocalRegistry.class) {
                if (instance == null) {
                    instance = new LocalRegistry();
                }
            }
        }

        return instance;
    }

    private LocalRegistry() {
        storage = new FacebookSource(MediaType.ALL);
        // Placed after storage is set, so getSource returns the source from here on.
        notifyListener();
    }

    @Override
    public MemorySource getSource() {
        return storage;
    }
}
