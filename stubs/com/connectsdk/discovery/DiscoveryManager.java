/*
 * Stand-in for the Connect SDK class com.connectsdk.discovery.DiscoveryManager: the process's one
 * discovery manager (init makes it, again for a new application). There is no network here: it holds
 * the devices a test says are found (addDevice) or lost (removeDevice), and once started tells its
 * listeners of each on the main looper; start tells them of the devices found before. This is a
 * stand-in, not the real library.
 */
package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;

import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryManager {
    private static DiscoveryManager instance;

    private final Context context;
    private final CopyOnWriteArrayList<ConnectableDevice> devices = new CopyOnWriteArrayList<ConnectableDevice>();
    private final CopyOnWriteArrayList<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<DiscoveryManagerListener>();
    private volatile boolean started;

    private DiscoveryManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new DiscoveryManager(appContext);
        }
    }

    public static synchronized DiscoveryManager getInstance() {
        return instance;
    }

    public void addListener(DiscoveryManagerListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void start() {
        started = true;
        for (ConnectableDevice device : devices) {
            tell(device, true);
        }
    }

    /** Test hook: the device is found on the network. */
    public void addDevice(ConnectableDevice device) {
        if (devices.addIfAbsent(device) && started) {
            tell(device, true);
        }
    }

    /** Test hook: the device is gone from the network. */
    public void removeDevice(ConnectableDevice device) {
        if (devices.remove(device) && started) {
            tell(device, false);
        }
    }

    private void tell(final ConnectableDevice device, final boolean added) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryManagerListener listener : listeners) {
                    if (added) {
                        listener.onDeviceAdded(DiscoveryManager.this, device);
                    } else {
                        listener.onDeviceRemoved(DiscoveryManager.this, device);
                    }
                }
            }
        });
    }
}
