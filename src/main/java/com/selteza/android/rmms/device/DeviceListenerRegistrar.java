package com.selteza.android.rmms.device;

/**
 * This interface represents an object that can be used to add a device listener to a device manager.
 */
public interface DeviceListenerRegistrar {

    /**
     * UpnpDeviceManager keeps only the latest listener passed here.
     */
    void addListener(SourceListener listener);

}
