/*
 * Stand-in for the Connect SDK interface com.connectsdk.service.capability.VolumeControl: a device's
 * volume, 0.0 .. 1.0. This is a stand-in, not the real library.
 */
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;

public interface VolumeControl extends CapabilityMethods {

    interface VolumeListener extends ResponseListener<Float> {
    }

    VolumeControl getVolumeControl();

    CapabilityPriorityLevel getVolumeControlCapabilityLevel();

    void setVolume(float volume, ResponseListener<Object> listener);

    void getVolume(VolumeListener listener);

    ServiceSubscription<VolumeListener> subscribeVolume(VolumeListener listener);
}
