/*
 * Stand-in for the Connect SDK class com.connectsdk.device.ConnectableDevice: a TV device with one or
 * more protocol services (DeviceService). Capabilities are those of its services; the capability
 * getters return the first service offering that kind. connect()/disconnect() need no network: they
 * change the state at once and tell the listeners on the main looper. This is a stand-in, not the
 * real library.
 */
package com.connectsdk.device;

import com.connectsdk.core.Util;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Services are keyed by name: addService replaces any service of the same name and, when the
 * device is already connected, connects the newcomer at once, while removeService disconnects the
 * one it drops. Which service answers a capability depends only on the order services were added,
 * as findService shows.
 */
public class ConnectableDevice {
    private final String id = UUID.randomUUID().toString();
    private String ipAddress;
    private String friendlyName;
    private String modelName;
    private final CopyOnWriteArrayList<DeviceService> services = new CopyOnWriteArrayList<DeviceService>();
    private final CopyOnWriteArrayList<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<ConnectableDeviceListener>();
    private volatile boolean connected;

    public ConnectableDevice(String ipAddress, String friendlyName, String modelName) {
        this.ipAddress = ipAddress;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
    }

    public String getId() {
        return id;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public void addService(DeviceService service) {
        DeviceService old = getServiceByName(service.getServiceName());
        if (old != null) {
            services.remove(old);
        }
        services.add(service);
        if (connected) {
            service.connect();
        }
    }

    public void removeService(String serviceName) {
        DeviceService service = getServiceByName(serviceName);
        if (service != null) {
            services.remove(service);
            service.disconnect();
        }
    }

    public List<DeviceService> getServices() {
        return new ArrayList<DeviceService>(services);
    }

    /** The service with that name ("Roku", "webOS TV", "AirPlay", ...), or null. */
    public DeviceService getServiceByName(String serviceName) {
        for (DeviceService service : services) {
            if (service.getServiceName() != null && service.getServiceName().equals(serviceName)) {
                return service;
            }
        }
        return null;
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    /** Connects every service; listeners then hear onDeviceReady. */
    public void connect() {
        for (DeviceService service : services) {
            service.connect();
        }
        connected = true;
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (ConnectableDeviceListener listener : listeners) {
                    listener.onDeviceReady(ConnectableDevice.this);
                }
            }
        });
    }

    /** Disconnects every service; listeners then hear onDeviceDisconnected. */
    public void disconnect() {
        if (!connected) {
            return;
        }
        for (DeviceService service : services) {
            service.disconnect();
        }
        connected = false;
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (ConnectableDeviceListener listener : listeners) {
                    listener.onDeviceDisconnected(ConnectableDevice.this);
                }
            }
        });
    }

    public List<String> getCapabilities() {
        ArrayList<String> capabilities = new ArrayList<String>();
        for (DeviceService service : services) {
            for (String capability : service.getCapabilities()) {
                if (!capabilities.contains(capability)) {
                    capabilities.add(capability);
                }
            }
        }
        return capabilities;
    }

    public boolean hasCapability(String capability) {
        for (DeviceService service : services) {
            if (service.hasCapability(capability)) {
                return true;
            }
        }
        return false;
    }

    private DeviceService findService(String capabilityKind) {
        for (DeviceService service : services) {
            for (String capability : service.getCapabilities()) {
                if (capability.startsWith(capabilityKind + ".")) {
                    return service;
                }
            }
        }
        return null;
    }

    /**
     * Picks the first service, in the order they were added, that lists any MediaPlayer.*
     * capability, and never consults getMediaPlayerCapabilityLevel, whereas the library chooses
     * the service with the highest priority level; the other three getters work the same way.
     */
    public MediaPlayer getMediaPlayer() {
        DeviceService service = findService("MediaPlayer");
        return service == null ? null : service.getMediaPlayer();
    }

    public MediaControl getMediaControl() {
        DeviceService service = findService("MediaControl");
        return service == null ? null : service.getMediaControl();
    }

    public VolumeControl getVolumeControl() {
        DeviceService service = findService("VolumeControl");
        return service == null ? null : service.getVolumeControl();
    }

    public Launcher getLauncher() {
        DeviceService service = findService("Launcher");
        return service == null ? null : service.getLauncher();
    }

    @Override
    public String toString() {
        return "ConnectableDevice{" + friendlyName + ", " + services + "}";
    }
}
