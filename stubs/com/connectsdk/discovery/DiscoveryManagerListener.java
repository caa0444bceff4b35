/*
 * Stand-in for the Connect SDK interface com.connectsdk.discovery.DiscoveryManagerListener: what the
 * DiscoveryManager tells about the devices it finds and loses, on the main looper. This is a
 * stand-in, not the real library.
 */
package com.connectsdk.discovery;

import com.connectsdk.device.ConnectableDevice;

public interface DiscoveryManagerListener {
    void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device);

    void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device);
}
