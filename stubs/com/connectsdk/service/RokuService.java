/*
 * Stand-in for the Connect SDK class com.connectsdk.service.RokuService: the Roku protocol of a device
 * (service id "Roku"). Like every stand-in DeviceService it is an in-memory renderer with no network;
 * it starts with only the Roku-like capabilities (no seek, position, play-state subscription or
 * absolute volume: callers add what a channel of theirs provides with addCapabilities).
 * This is a stand-in, not the real library.
 */
package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.config.ServiceDescription;

public class RokuService extends DeviceService {
    public static final String ID = "Roku";

    private static final String[] ROKU_CAPABILITIES = {
            "MediaPlayer.Display.Image", "MediaPlayer.Play.Video", "MediaPlayer.Play.Audio",
            "MediaPlayer.Close", "MediaControl.Play", "MediaControl.Pause", "MediaControl.Rewind",
            "MediaControl.FastForward", "Launcher.App", "Launcher.AppStore", "Launcher.Application.List"
    };

    public RokuService(ServiceDescription serviceDescription) {
        super(serviceDescription, ROKU_CAPABILITIES);
    }

    @Override
    public String getServiceName() {
        return ID;
    }

    /** Goes to the home screen: any media is closed. */
    public void home(ResponseListener<Object> listener) {
        closeMedia(null, null);
        Util.postSuccess(listener, null);
    }
}
